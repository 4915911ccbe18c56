/**
 * The normal of a model vertex: the sum of the normals of the faces that share it, and how many
 * faces were summed (magnitude). The class also holds the scenery files of the loaded regions and
 * a few counters.
 */
final class VertexNormal {

	int x;
	int y;
	int z;
	int magnitude;

	/** The scenery ("l{x}_{y}") file of each loaded region, at the same index as its terrain. */
	static byte[][] objectData;
	/** Counts the pick-up actions sent. */
	static int pickCount;
	/** Counts the "cast on item" options added to the menu. */
	static int spellOnItemCount;
	/** Counts the "use item on" actions sent. */
	static int useCount;

	/**
	 * Flattens an 8 x 8 chunk of a dynamic region that has no source terrain: each tile takes
	 * the height of the plane below, one storey (240) higher, or 0 on plane 0.
	 */
	static final void clearChunk(int check, int tileY, int tileX, int plane) {
		int[][][] heights = TileHeights.values;
		for (int x = tileX; x < tileX + 8; x++) {
			for (int y = tileY; y < tileY + 8; y++) {
				// Tiles outside the height map are skipped, so a chunk at the edge flattens only
				// in part.
				if (x < 0 || y < 0 || x >= heights[plane].length || y >= heights[plane][x].length) {
					continue;
				}
				// Lower values are higher: over ground at 0, plane 1 gets -240 and plane 2 -480.
				// The plane below must already be set.
				heights[plane][x][y] = plane > 0 ? heights[plane - 1][x][y] - 240 : 0;
			}
		}
	}
}
