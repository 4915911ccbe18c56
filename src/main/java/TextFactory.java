import java.nio.charset.StandardCharsets;

/**
 * Makes the byte strings of the literal texts, and holds input and entity state. An instance is a
 * scene occluder: an axis-aligned wall or slab, in world units, that hides what lies behind it.
 */
final class TextFactory {

	/**
	 * Occluder kind: 1 a wall facing along x, 2 a wall facing along z, 4 a horizontal slab.
	 */
	int kind;
	/**
	 * Side of the camera the occluder faces this frame (1 to 5), set by the scene.
	 */
	int dir;
	/**
	 * The tile range the occluder covers; the min and max X, Y and Z below give its extent in
	 * world units.
	 */
	int minTileX;
	int maxTileX;
	int minTileZ;
	int maxTileZ;
	int minX;
	int maxX;
	int minY;
	int maxY;
	int minZ;
	int maxZ;
	int minXSlope;
	int maxXSlope;
	int minYSlope;
	int maxYSlope;
	int minZSlope;
	int maxZSlope;

	/**
	 * Mouse x position on the canvas.
	 */
	static int mouseX;
	/**
	 * The NPCs by index; null where no NPC is known.
	 */
	static MapRenderer[] entities = new MapRenderer[32768];
	/**
	 * Models built for interface components, by kind << 16 | id.
	 */
	static PendingQueue indexedCache = new PendingQueue(50);
	/**
	 * Name of the title box sprite.
	 */
	static StringNode primaryAssetId = create(0, "titlebox");
	/**
	 * Suffix of a chat message that carries a duel request.
	 */
	static StringNode duelSuffix = create(0, ":duelreq:");
	/**
	 * Per rotation, the z step that moves a wall decoration off its wall into the tile.
	 */
	static int[] tileOffsetZ = {0, -1, 0, 1};
	/**
	 * True while the frame rate is shown.
	 */
	static boolean promptOpen;
	/**
	 * The load state saved at the start of an input pass.
	 */
	static int savedLoadState;
	/**
	 * Buffer of the chat settings strip below the chat box.
	 */
	static BaseSprite stripView;
	/**
	 * Counts the item-on actions sent.
	 */
	static int useCount;

	/**
	 * Returns the text as a byte string, one byte per character (ISO-8859-1), as it stands. The
	 * key is an identifier of the call site and does not change the result.
	 */
	static StringNode create(int key, String text) {
		StringNode result = new StringNode();
		// ISO-8859-1 gives one byte per char, and a char above 255 becomes '?', so length always
		// equals the text's char count.
		result.bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		result.length = result.bytes.length;
		return result;
	}

	/**
	 * Records in the change request which loc its slot of the tile holds now (id, shape and
	 * orientation; id -1 when none), so that it can be put back when the change expires.
	 */
	static void prepare(int check, Ticker request) {
		int plane = request.layer;
		int x = request.column;
		int y = request.row;
		int uid = 0;
		// Only kinds 0 to 3 are read; any other kind leaves uid 0 and records id -1.
		if (request.kind == 0)
			uid = Camera.scene.getWallTypeId(plane, x, y);
		if (request.kind == 1)
			uid = Camera.scene.getLocationId(plane, x, y);
		if (request.kind == 2)
			uid = Camera.scene.getDecorationTag(plane, x, y);
		if (request.kind == 3)
			uid = Camera.scene.getDecorationFlags(plane, x, y);
		int id = -1;
		int shape = 0;
		int orientation = 0;
		// uid 0 means the slot is empty: id stays -1, shape and orientation 0.
		if (uid != 0) {
			// The uid holds the loc id from bit 14; the config byte holds type | rotation << 6.
			int config = Camera.scene.getWallFlags(plane, x, y, uid);
			// E.g. uid 1234 << 14 gives id 1234, and config 0x4a gives shape 10 and orientation 1.
			id = uid >> 14 & 0x7fff;
			shape = config & 0x1f;
			orientation = config >> 6 & 3;
		}
		request.previousId = id;
		request.previousShape = shape;
		request.previousOrientation = orientation;
	}
}
