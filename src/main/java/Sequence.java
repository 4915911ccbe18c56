/**
 * Login completion.
 */
final class Sequence {
	/**
	 * Resets the game state for a new session once the login reply was read.
	 */
	static void finishLogin(boolean reconnect) {
		throw new UnsupportedOperationException("issue 6: reset the session state after a successful login");
	}
}
