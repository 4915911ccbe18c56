/**
 * A loc (interactive object) placed in the scene: its model, where it stands and the tiles it
 * covers.
 */
final class WallEntry {

	/** The loc's uid (tag). */
	int info;
	/** Config byte of the loc (type and rotation); bit 0x100 marks a loc model that merges normals. */
	int kind;
	int plane;
	/** Position (fine units) of its centre. */
	int worldX;
	int worldY;
	int worldZ;
	Renderable renderable;
	/** Yaw (0-2047). */
	int yaw;
	/** The tiles it covers, inclusive. */
	int tileXMin;
	/**
	 * Bounds are inclusive, so a loc on one tile has each min equal to its max.
	 */
	int tileYMin;
	int tileXMax;
	int tileYMax;
	/** Distance in tiles from the camera, to draw the farthest first. */
	int depthKey;
	/** The frame it was last drawn in. */
	int drawTick;
}
