/**
 * Counter of private messages sent.
 */
final class Entries {

	/**
	 * Counts private messages sent.
	 */
	static int entryCount = 0;
}
