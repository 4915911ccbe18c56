/**
 * A frame set: the animation frames of one file of the frames archive, all on one skeleton,
 * indexed by frame id. Also the loader of item types (get) and a few unrelated statics.
 */
final class AnimationSet extends Buffer {
	/**
	 * The frames, by frame id; null where the set has no frame.
	 */
	FrameGroup[] frameGroups;

	/**
	 * Loaded item types by id.
	 */
	static PendingQueue definitions = new PendingQueue(64);
	/**
	 * Loaded frame sets by id.
	 */
	static PendingQueue frameCache = new PendingQueue(100);
	/**
	 * Posed NPC models by cache key.
	 */
	static PendingQueue cachedModels = new PendingQueue(50);
	/**
	 * The ground action that every item type has in slot 2 until its opcodes change it.
	 */
	static StringNode defaultAction = TextFactory.create(17, "Take");
	static MidiPlayer player;
	/**
	 * What IsaacRandom.checkLoaded tests for; nothing sets it yet.
	 */
	static Object current;
	static boolean isActive;

	/**
	 * True when frame frameId changes face alpha (a step of type 5).
	 */
	final boolean altersAlpha(int frameId) {
		FrameGroup frame = frameGroups[frameId];
		for (int i = 0; i < frame.count; i++) {
			if (frame.skeleton.types[frame.indices[i]] == 5)
				return true;
		}
		return false;
	}

	/**
	 * The item type id, from config group 10, cached. A noted item (bodyPart holds its template,
	 * rotation the item it notes) takes the template's model and the noted item's name, cost and
	 * members flag.
	 */
	static final ModelDefinition get(int id, int check) {
		ModelDefinition def = (ModelDefinition) definitions.findRecord((long) id, (byte) -100);
		if (def != null)
			return def;
		byte[] data = MapState.archive.getFile((byte) 68, 10, id);
		def = new ModelDefinition();
		def.groupId = id;
		if (data != null)
			def.readOpcodes(new ByteReader(data), (byte) 123);
		if (def.bodyPart != -1)
			def.copyFrom(1, get(def.bodyPart, check), get(def.rotation, check));
		definitions.putRecord(50, def, (long) id);
		return def;
	}

	/**
	 * The frame set id, cached; null while its data is not loaded.
	 */
	static final AnimationSet loadFrames(int id, int check) {
		AnimationSet set = (AnimationSet) frameCache.findRecord((long) id, (byte) -100);
		if (set != null)
			return set;
		throw new UnsupportedOperationException(
				"issue 8: load frame set " + id + " from the frames archive (0) and its skeleton from the bases archive (1)");
	}

	/**
	 * Drops the frame sets kept for animated scenery once a region is built.
	 */
	static final void update(int check) {
		frameCache.drainQueue(-1);
	}
}
