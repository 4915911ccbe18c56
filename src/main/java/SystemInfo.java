/**
 * Version numbers sent with error reports.
 */
final class SystemInfo {
	/**
	 * The two numbers an error report carries, first and second.
	 */
	static int firstVersion;
	static int secondVersion;
}
