/**
 * The scene and the level the camera shows, and offsets by orientation.
 */
final class Camera {
	/**
	 * The 3D scene of the loaded region.
	 */
	static Scene scene;

	/**
	 * The level the local player is on.
	 */
	static int plane;

	/**
	 * Mouse y where the current drag of an item started.
	 */
	static int cameraScrollX;

	/**
	 * Unit x offset of a wall decoration for each orientation (0 west, 1 north, 2 east, 3 south).
	 */
	static int[] tileOffsetX = { 1, 0, -1, 0 };

	static int selectCount;

	static int usableItemCount;

	/**
	 * The first commit's name for MapLoader.clearTables (one of the caches resetAllCaches
	 * empties).
	 */
	static final void release(int check) {
		MapLoader.clearTables(check);
	}
}
