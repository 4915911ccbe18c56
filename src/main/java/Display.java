/**
 * A client script (decoded by HuffmanCodec.loadFloorDef, run by FileBuffer.runScript), the
 * varbit reader, and a group of interface and camera values.
 */
final class Display extends Buffer {

	/** Instruction opcodes. */
	int[] opcodes;

	/** Int operand of each instruction (0 for opcode 3). */
	int[] intOperands;

	/** String operand of each instruction (opcode 3 only). */
	StringNode[] stringOperands;

	/** Local variable counts, arguments included. */
	int intLocalCount;
	/**
	 * Includes stringArgCount, so it is never below it for a valid script.
	 */
	int stringLocalCount;

	/** Argument counts: the arguments fill the first locals. */
	int intArgCount;
	/**
	 * The first stringArgCount string locals receive the arguments, in order.
	 */
	int stringArgCount;

	/** Config archive group of the varbit types. */
	static final int VARBIT_GROUP = 14;

	/** Varbit types (TitleScreen) by id. */
	static PendingQueue varbits = new PendingQueue(64);

	/** A component being dragged or resized; mouse menus are ignored while it is set. */
	static NpcDefinition activeDialog;

	/** Tooltip state that the hovered tooltip component must match to be drawn. */
	static int activeMode = 0;

	/** Extra width of the scrollbar arrow hit area while the wheel is scrolling. */
	static int arrowOffset = 0;

	/** Height above the ground of the camera position set by the move-camera packet. */
	static int cameraTargetHeight = 0;

	/** Text drawn on a "continue" component after it has been clicked. */
	static StringNode primaryFont = TextFactory.create(0, "Please wait...");

	/** Counters of menu actions sent. */
	static int castCount = 0;
	static int defaultOptionCount = 0;
	static int inspectCount = 0;
	static int toggleCount = 0;

	/**
	 * Returns the value of varbit varbitId: bits low..high of its varp.
	 */
	static final int readSetting(int mode, int varbitId) {
		TitleScreen type = (TitleScreen) varbits.findRecord(varbitId, (byte) -122);
		if (type == null) {
			type = new TitleScreen();
			byte[] data = MapState.archive.getFile((byte) 68, VARBIT_GROUP, varbitId);
			if (data != null)
				type.readEntries(new ByteReader(data), 90);
			// The type is cached even when its file is missing, so later reads use the defaults
			// and never retry.
			varbits.putRecord(50, type, varbitId);
		}
		int varp = type.sizeHint;
		int low = type.offsetX;
		int high = type.offsetY;
		// At 31 or more bits, 1 << 32 would wrap to 1 in Java, so the full mask is used. Example:
		// low 4, high 6 gives mask 7 and bits 4-6 of the varp.
		int mask = high - low >= 31 ? -1 : (1 << (high - low + 1)) - 1;
		// A varp index outside clientVarps throws here.
		return Ticker.clientVarps[varp] >> low & mask;
	}

	/**
	 * Adds loc id (type and rotation given) at a tile at run time, its collision going into map.
	 */
	static final void spawnObject(CollisionMap map, int renderLevel, int x, Scene scene, int id, int y, int level, byte mode, int rotation, int type) {
		// As the region load places it: on the scene plane renderLevel (with its heights), the
		// collision into map (the plane level, one below renderLevel on a bridge).
		SceneLocRenderer.placeLoc(scene, id, x, y, renderLevel, (byte) 114, type, map, rotation);
	}
}
