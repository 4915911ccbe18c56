/**
 * A login flag that the first login stage clears.
 */
final class LoginFlags {

	/**
	 * Cleared when a new login attempt starts.
	 */
	static boolean active;
}
