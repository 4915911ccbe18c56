/**
 * Login replies that need more than an error message.
 */
final class LoginEvents {

	/**
	 * Reply 15 while reconnecting (state 40): the server picked the session up again on the new
	 * connection. The world, the players and the open interfaces stay; the packet state starts
	 * over and the game goes on.
	 */
	static final void handleRedirect(byte check) {
		// The packet state is reset first, so the resumed session reads the new connection's
		// packets from a clean start.
		GameConnection.resetPacketState();
		// 30 is the in-game value of LoginState.stage, so the game resumes and nothing is
		// reloaded.
		NetworkClient.resetFocus(false, 30);
	}
}
