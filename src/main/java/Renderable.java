/**
 * Something the scene can draw: a model, a projectile, a ground item pile or an actor. Subclasses
 * give their current model through getModel; Model draws itself. Also a grab-bag of statics: the
 * collision maps, the experience table, the positions of queued sound effects and more.
 */
class Renderable extends Buffer {
	static int actionCount;
	/** Lightness sums of the blend window while the region's tiles are shaded. */
	static int[] blendLightness;
	/** Collision flags of the four planes of the loaded region. */
	static CollisionMap[] collisionMaps = new CollisionMap[4];
	/** Emptied once a region has been built. */
	static PendingQueue objectQueue = new PendingQueue(30);
	/** Position of each queued sound effect: 0, or x << 16 | y << 8 | radius in tiles. */
	static int[] renderData = new int[50];
	/** The entry that packet 89 selects in OutputPort.registry. */
	static Buffer selectedEntry;
	/** Ticks until the system update, times 30 (0 when none is announced). */
	static int systemUpdateTimer;
	/** Experience needed for each level from 2 to 99. */
	static int[] xpTable = new int[98];
	/** Height of the drawn model above its base, used to test whether a wall hides it. */
	int extentUp = 1000;

	static {
		for (int plane = 0; plane < 4; plane++) {
			// One 104 x 104 map per plane, the span of the loaded region.
			collisionMaps[plane] = new CollisionMap(104, 104);
		}
		int points = 0;
		for (int level = 0; level < 98; level++) {
			int next = level + 1;
			// Each level adds next + 300 * 2^(next / 7), truncated; a quarter of the running sum
			// is stored.
			points += (int) (next + 300.0 * Math.pow(2.0, next / 7.0));
			// Example: level 0 adds 1 + 331 = 332, so xpTable[0] = 83, the experience for level 2.
			xpTable[level] = points / 4;
		}
	}

	/** The model to draw now; check is 1536 on the drawing path. Null draws nothing. */
	Model getModel(int check) {
		// The base class returns null, which animateAll treats as nothing to draw.
		return null;
	}

	/**
	 * Draws the current model at offset (offsetX, offsetY, offsetZ) from the camera, turned by
	 * rotation, with the camera's pitch and yaw sines and cosines; uid identifies it for picking.
	 */
	void animateAll(int rotation, int pitchSine, int pitchCosine, int yawSine, int yawCosine, int offsetX, int offsetY, int offsetZ, int uid) {
		Model model = getModel(1536);
		if (model != null) {
			// extentUp changes only when a model is drawn; otherwise it keeps its last value.
			extentUp = model.extentUp;
			model.animateAll(rotation, pitchSine, pitchCosine, yawSine, yawCosine, offsetX, offsetY, offsetZ, uid);
		}
	}
}
