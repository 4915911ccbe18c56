/** The x coordinate, in scene units, that the camera follows. */
final class Projection {
	/**
	 * In scene units a tile is 128, so the tile x is focusX >> 7.
	 */
	static int focusX;
}
