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
		throw new UnsupportedOperationException("issue 6: close the game socket and start the reconnect login (or return to the login screen)");
	}
}
