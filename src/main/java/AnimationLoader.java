/**
 * The sequence (Animation) loader, and an instance that builds the model of an interface model
 * slot that has no model of its own. Also statics of the game frame, the title screen and the disk
 * worker.
 */
final class AnimationLoader {
	/**
	 * Loaded sequences by id.
	 */
	static PendingQueue sequences = new PendingQueue(64);
	/**
	 * The disk worker's lock: the worker notifies it when it stops. It is the lock that guards
	 * the worker's start (SyncLock.monitor): one lock under two names.
	 */
	static Object lock = SyncLock.monitor;
	/**
	 * Sprite name of the game frame part backvmid3.
	 */
	static StringNode borderName = TextFactory.create(18, "backvmid3");
	static StringNode examineItemLabel = TextFactory.create(19, "Examine");
	/**
	 * Label of the title screen's right button.
	 */
	static StringNode secondOptionText = TextFactory.create(21, "Existing User");
	static int prepareCalls;

	/**
	 * The sequence id, cached.
	 */
	static final Animation loadAnimation(int check, int id) {
		Animation animation = (Animation) sequences.findRecord((long) id, (byte) -100);
		if (animation != null)
			return animation;
		animation = new Animation();
		byte[] data = MapState.archive.getFile((byte) 68, 12, id);
		if (data != null)
			animation.decode(new ByteReader(data));
		if (animation.frames == null || animation.frames.length == 0) {
			// A missing sequence holds one unposed frame (frame set -1 does not exist).
			animation.frames = new int[] { -1 };
			animation.frameDurations = new int[] { 1 };
		}
		// One whose data has not arrived yet is asked for again next time.
		if (data != null)
			sequences.putRecord(50, animation, (long) id);
		return animation;
	}

	/**
	 * The model of an interface model slot with no model of its own, posed with the given
	 * sequences: the local player's body; null while there is none.
	 */
	final Model loadModel(int frame, Animation animation, Animation secondary, int secondaryFrame, int check) {
		// No appearance of its own: the local player's body stands in, once it is known.
		Locations local = MapRenderer.localEntity;
		if (local == null || local.appearance == null)
			return null;
		return local.appearance.getBody(secondary, secondaryFrame, animation, frame);
	}

	/**
	 * The option list shown in place of options when Cache.filterEnabled is set; null hides them.
	 */
	static final StringNode[] filterOptions(StringNode[] options, int check) {
		throw new UnsupportedOperationException("issue 9: filter the NPC options when Cache.filterEnabled is set");
	}

	/**
	 * The item actions shown in place of actions when Cache.altActions is set.
	 */
	static final StringNode[] remapActions(StringNode[] actions, int check) {
		throw new UnsupportedOperationException("issue 9: remap the item actions when Cache.altActions is set");
	}

	/**
	 * Fills a component whose content type (size) is set: friends, ignores, skill or quest texts.
	 */
	static final void processWidget(NpcDefinition widget, byte check) {
		throw new UnsupportedOperationException("issue 9: fill interface content type " + widget.size);
	}

	/**
	 * Counts the calls made before a setting is applied.
	 */
	static final void prepare(byte check) {
		prepareCalls++;
	}

	/**
	 * Sets the volume of the song that plays, if one does.
	 */
	static final void setMusicVolume(int check, int volume) {
		if (AnimationSet.player == null || GameState.currentVolume < 0)
			return;
		AnimationSet.player.setVolume(volume, 59);
		GameState.currentVolume = volume;
	}
}
