/**
 * Camera and side-panel values sent by the server.
 */
final class LocalConfig {

	/**
	 * Speed of a camera move (packet 40).
	 */
	static int cameraMoveSpeed;

	/**
	 * The side-panel tab that flashes, -1 for none.
	 */
	static int flashingTab = -1;
}
