/**
 * Mouse click position and connection helpers of the client.
 */
final class ClientUtil {

	/** X of the last mouse press, in canvas pixels. */
	static int clickX = 0;

	/** Number of varp (player setting) types in the config archive. */
	static int varpCount = 0;

	/**
	 * Called when the game connection fails: closes it and starts the reconnect (or drops to the
	 * login screen).
	 */
	static final void handleDisconnect(int mode) {
		if (ClientState.stream != null) {
			ClientState.stream.close(1);
			// Cleared so later checks see the connection as gone.
			ClientState.stream = null;
		}
		// Only stages 30 and 35 reconnect; every other stage flushes the audio instead.
		if (LoginState.stage == 30 || LoginState.stage == 35) {
			// State 40 logs in again with the reconnect block; reply 15 goes back to the game.
			Login.stage = 0;
			ServerConfig.retryCount = 0;
			NetworkClient.resetFocus(false, 40);
		} else {
			AudioResampler.flushAll(false);
		}
	}
}
