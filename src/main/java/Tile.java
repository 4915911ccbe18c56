/**
 * One tile of the scene on one plane: its ground, the locs on it, and the state the scene's
 * drawing pass keeps for it.
 */
final class Tile extends Buffer {

	/**
	 * The tile's own plane and position; drawPlane starts equal to plane.
	 */
	int plane;
	int tileX;
	int tileY;
	/** The plane the tile is drawn with; a bridge tile moved down keeps its old one. */
	int drawPlane;
	/** The tile of a bridge that was lowered under this one (drawn first). */
	Tile below;
	/** Flat ground (one colour or texture for the whole tile). */
	GroundFace groundFace;
	/** Shaped ground (overlay shapes). */
	ProjectedModel groundModel;
	/** The wall. */
	StreamLoader loc;
	/** The wall decoration. */
	Overlay overlay;
	/** The ground decoration. */
	Decoration decor;
	/** The ground items on the tile. */
	TemporaryLocation tempLoc;
	/** The locs (interactive objects) that cover this tile, at most 5. */
	WallEntry[] walls = new WallEntry[5];
	/** For each of walls, the sides (1 west, 2 north, 4 east, 8 south) of the tile it covers. */
	int[] wallFlags = new int[5];
	/**
	 * How many entries of walls and wallFlags are in use, up to 5.
	 */
	int wallCount;
	/** Or of wallFlags. */
	int wallMask;
	/** The lowest plane from which the tile is drawn. */
	int minDrawLevel;
	/** Set while the tile is still to be drawn this frame. */
	boolean visible;
	/** Set when the tile is in the view this frame. */
	boolean inView;
	/** Set while locs on the tile may still wait for other tiles. */
	boolean needsRecheck;
	/** Wall sides drawn after the locs (0: none). */
	int pendingFlags;
	int sideMask;
	int sideMaskInv;
	/** The wall sides that face the camera. */
	int cullMask;

	Tile(int plane, int x, int y) {
		this.plane = plane;
		// Only a lowered bridge tile keeps a drawPlane different from its plane.
		this.drawPlane = plane;
		this.tileX = x;
		this.tileY = y;
	}
}
