/**
 * Redraw and scene state of the title and game screens.
 */
final class SceneState {
	/**
	 * Set when every title screen panel must be drawn again; drawing clears it.
	 */
	static boolean running;
	/**
	 * The plane kept from the last session; cleared on logout.
	 */
	static int z;
}
