/**
 * The mouse button held down as the mouse listener last saw it: 0 none, 1 left, 2 right.
 * ClientStateHandler.saveState copies it once per tick into InputFlags.setCount.
 */
final class NameList {

	/**
	 * Set by the mouse listener and read once per tick; 0 means no button.
	 */
	static int status;
}
