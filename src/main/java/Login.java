/**
 * State of the login exchange with the server.
 */
final class Login {

	/**
	 * Step of InputHandler.updateLoginState: 0 idle (connect), 1 to 10 the exchange.
	 */
	static int stage;

	/**
	 * True when the server marks the account as flagged.
	 */
	static boolean flagged;
}
