/**
 * Login replies that need more than an error message.
 */
final class LoginEvents {

	/**
	 * Reply 15 on a world of type 40: the session is picked up again on the same connection.
	 */
	static final void handleRedirect(byte check) {
		throw new UnsupportedOperationException(
				"issue 6: reply 15 (reconnect accepted): keep the world and the open interfaces, reset the packet state and go back to the game state");
	}
}
