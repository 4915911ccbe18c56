/**
 * The tile the server-set camera looks at, and two menu counters.
 */
final class CameraTarget {
	/**
	 * Tile y (region-local) that the server-set camera looks at.
	 */
	static int tileY;

	static int clickCount;

	static int removeCount;
}
