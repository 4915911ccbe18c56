/**
 * Region and minimap state: the template chunks and scenery file ids of the loaded area, the zone
 * that zone packets address, and the walking route.
 */
final class TileData {

	/** Zone y (local tile, a multiple of 8) that the zone packets address; Cursor.chunkX is x. */
	static int chunkY;
	/**
	 * The template chunk of each chunk of a dynamic region, [plane][chunk x][chunk y] (13 x 13):
	 * rotation << 1 | plane << 24 | source tile x / 8 << 14 | source tile y / 8 << 3; -1 for
	 * none.
	 */
	static int[][][] chunks = new int[4][13][13];
	/** File id of each loaded region's scenery ("l{x}_{y}"); -1 when there is none. */
	static int[] landscapeFileIds;
	/** The level each skill's experience gives (from the experience table). */
	static int[] skillBaseLevels = new int[25];
	/** Counts the toggle-button options added to the menu. */
	static int toggleCount;

	/**
	 * Makes the minimap area the target of the 2D drawing.
	 */
	static final void bindMinimap(byte check) {
		MapView.minimapView.makeTarget(55);
	}

	/**
	 * Finds a route from (srcX, srcY) to (destX, destY) (local tiles) over the collision map of
	 * the current plane, makes the local player walk it and sends the walk packet; type 0 is a
	 * tile, 1 a wall (shape rotation), 2 a loc of sizeX x sizeY. False when no route is found.
	 */
	static final boolean route(int type, int sizeX, byte check, int destY, int sizeY, int destX,
			boolean minimapClick, int srcX, int packetMode, int rotation, int srcY, int surroundings) {
		throw new UnsupportedOperationException("issue 9: find a route (breadth-first over the collision map) and send the walk packet");
	}

	/**
	 * Script ops 1401/1402/2401/2402: gives the component of components that the arguments
	 * select (made when needed), or null.
	 */
	static final NpcDefinition create(int check, int scrollX, int parentId, int type, int scrollY,
			boolean flag, int childIndex, NpcDefinition[] components, boolean select) {
		throw new UnsupportedOperationException("issue 9: create or find the interface component that script ops 1401/1402/2401/2402 address");
	}
}
