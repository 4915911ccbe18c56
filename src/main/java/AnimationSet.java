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
		// frameId must name a frame the set holds; a null entry is not tested here.
		FrameGroup frame = frameGroups[frameId];
		for (int i = 0; i < frame.count; i++) {
			if (frame.skeleton.types[frame.indices[i]] == 5)
				return true;
		}
		return false;
	}

	/**
	 * The item type id, from config group 10, cached once its data has arrived. A noted item
	 * (bodyPart holds its template, rotation the item it notes) takes the template's model and
	 * the noted item's name, cost and members flag.
	 */
	static final ModelDefinition get(int id, int check) {
		ModelDefinition def = (ModelDefinition) definitions.findRecord(id, (byte) -100);
		if (def != null)
			return def;
		byte[] data = MapState.archive.getFile((byte) 68, 10, id);
		def = new ModelDefinition();
		def.groupId = id;
		if (data != null)
			def.readOpcodes(new ByteReader(data), (byte) 123);
		// bodyPart -1 means not noted; otherwise the template and the noted item load through this
		// same cache first.
		if (def.bodyPart != -1)
			def.copyFrom(1, get(def.bodyPart, check), get(def.rotation, check));
		// Only types whose data arrived are cached, so the noted copy is made again on a later
		// call until then.
		if (data != null)
			definitions.putRecord(50, def, id);
		return def;
	}

	/**
	 * The frame set id, cached; null while its data is not loaded.
	 */
	static final AnimationSet loadFrames(int id, int check) {
		AnimationSet set = (AnimationSet) frameCache.findRecord(id, (byte) -100);
		// Stored form: one group of the frames archive (0) a set, one file a frame: u16 frame base
		// (group of the bases archive, 1), u8 count, then count x (u8 group, s16 x, s16 y, s16 z).
		if (set != null)
			return set;
		Archive frames = Packets.configIndex;
		// A table not yet read or an id out of range gives null rather than an exception.
		if (id < 0 || frames.groupFileIds == null || id >= frames.groupFileIds.length)
			return null;
		int[] fileIds = frames.getFileIds(id, 0);
		if (fileIds == null)
			return null;
		// Every file must be ready before any frame is decoded, so a set is never cached
		// half-built.
		for (int i = 0; i < fileIds.length; i++) {
			if (!frames.isFileReady(id, 18345, fileIds[i]))
				return null;
		}
		set = new AnimationSet();
		// Sized by the highest file id plus one, so frames are indexed by file id and gaps stay
		// null.
		set.frameGroups = new FrameGroup[frames.getFileCount(false, id)];
		Skeleton skeleton = null;
		int skeletonId = -1;
		for (int i = 0; i < fileIds.length; i++) {
			ByteReader reader = new ByteReader(frames.getFile((byte) 68, id, fileIds[i]));
			int base = reader.readUnsignedShortBig((byte) -96);
			// The skeleton is decoded again only when the base differs from the previous file's;
			// frames with one base share one Skeleton.
			if (skeleton == null || base != skeletonId) {
				byte[] data = client.interfaceIndex.getFile((byte) 68, base, 0);
				// A missing skeleton drops the whole set uncached, so the next call tries again.
				if (data == null)
					return null;
				skeleton = Skeleton.decode(new ByteReader(data));
				skeletonId = base;
			}
			set.frameGroups[fileIds[i]] = FrameGroup.decode(reader, skeleton);
		}
		frameCache.putRecord(50, set, id);
		return set;
	}

	/**
	 * Drops the frame sets kept for animated scenery once a region is built.
	 */
	static final void update(int check) {
		// Only frame sets are drained; item types and NPC models stay cached.
		frameCache.drainQueue(-1);
	}
}
