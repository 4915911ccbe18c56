/**
 * Terrain height lookup, wall orientation bits and a few statics of the map.
 */
final class Interpolator {

	/**
	 * Byte value the server sends with packet 52.
	 */
	static int areaFlag;

	/**
	 * Name of the sixth game-frame border sprite.
	 */
	static StringNode borderName = TextFactory.create(0, "backvmid1");

	/**
	 * Plane the region was last built for; -1 before the first build.
	 */
	static int lastLevel = -1;

	/**
	 * Text between a name and its combat level in a menu entry.
	 */
	static StringNode levelPrefix = TextFactory.create(0, " (");

	/**
	 * Minimap state: 0 normal (clickable), 2 blacked out.
	 */
	static int minimapState;

	/**
	 * Wall-corner orientation bit for each rotation.
	 */
	static int[] orientationTable = {16, 32, 64, 128};

	/**
	 * Height of the ground at fine position (x, y) on plane, interpolated between the four corner
	 * heights of its tile. A tile whose plane-1 settings have bit 2 (a bridge) takes its heights
	 * from the plane above. Positions outside the loaded area give 0. x is the axis of a tile
	 * array's first index (MapObject.fineX), y the second (fineY).
	 */
	static final int getTileHeight(int plane, int x, int y, byte check) {
		int tileX = x >> 7;
		int tileY = y >> 7;
		// 103 is the last tile because the corner lookups read tileX + 1 and tileY + 1.
		if (tileX < 0 || tileY < 0 || tileX > 103 || tileY > 103)
			return 0;
		int level = plane;
		// The bridge flag is always read from plane 1; plane 3 is never lifted.
		if (level < 3 && (SceneFlags.tileFlags[1][tileX][tileY] & 2) == 2)
			level++;
		int fineX = x & 127;
		int fineY = y & 127;
		int[][] heights = TileHeights.values[level];
		// Blends along x first: corners 100 and 200 at fineX 32 give (9600 + 6400) >> 7 = 125.
		int south = heights[tileX][tileY] * (128 - fineX) + heights[tileX + 1][tileY] * fineX >> 7;
		int north = heights[tileX][tileY + 1] * (128 - fineX) + heights[tileX + 1][tileY + 1] * fineX >> 7;
		return south * (128 - fineY) + north * fineY >> 7;
	}
}
