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
		Animation animation = (Animation) sequences.findRecord(id, (byte) -100);
		if (animation != null)
			return animation;
		animation = new Animation();
		byte[] data = MapState.archive.getFile((byte) 68, 12, id);
		if (data != null)
			animation.decode(new ByteReader(data));
		// This also covers data without opcode 1 or with a count of 0, so frames[0] always exists
		// for callers.
		if (animation.frames == null || animation.frames.length == 0) {
			// A missing sequence holds one unposed frame (frame set -1 does not exist).
			animation.frames = new int[] { -1 };
			animation.frameDurations = new int[] { 1 };
		}
		// One whose data has not arrived yet is asked for again next time.
		if (data != null)
			sequences.putRecord(50, animation, id);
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
	 * The option list shown in place of options when Cache.filterEnabled is set (the NPC option
	 * filter: its Attack options left out); null hides them, as when none is left. The list keeps
	 * its check (5) slots, so each option keeps its menu action.
	 */
	static final StringNode[] filterOptions(StringNode[] options, int check) {
		if (options == null)
			return null;
		// Max with check keeps at least check slots for a short list, so slot i stays option i.
		// Example: 3 options and check 5 give 5 slots, the last 2 null.
		StringNode[] shown = new StringNode[Math.max(check, options.length)];
		boolean any = false;
		for (int i = 0; i < options.length; i++) {
			// The comparison ignores case; a null option stays null.
			if (options[i] != null && !options[i].equalsIgnoreCase(NetworkClient.attackOption, (byte) -38)) {
				shown[i] = options[i];
				any = true;
			}
		}
		// A list with nothing left becomes null rather than an array of nulls.
		return any ? shown : null;
	}

	/**
	 * The item actions shown in place of actions when Cache.altActions is set: the same check (5)
	 * slots with the actions labelled hidden (MenuOptions.labelHidden) or empty taken out, so the
	 * others keep their slots and menu actions.
	 */
	static final StringNode[] remapActions(StringNode[] actions, int check) {
		if (actions == null)
			return null;
		StringNode[] shown = new StringNode[Math.max(check, actions.length)];
		for (int i = 0; i < actions.length; i++) {
			StringNode action = actions[i];
			// An empty or hidden label leaves a null in its slot instead of closing the gap.
			if (action != null && action.length(-123) > 0 && !action.equalsIgnoreCase(MenuOptions.labelHidden, (byte) -38))
				shown[i] = action;
		}
		// Unlike filterOptions, this returns an array even when every slot is empty.
		return shown;
	}

	/**
	 * Fills a component whose content type (size) is set, as FileCache.sendActionOption reads the
	 * same ranges: 1-100 and 701-800 the names of friends 0-99 and 100-199, 101-200 and 801-900
	 * their worlds (green on this world, yellow on another, red offline), 401-500 the names on the
	 * ignore list; a filled slot is a button (its menu options are FileCache.sendActionOption's), a
	 * slot past the list's end is blank and no button. Other types keep the text they have.
	 */
	static final void processWidget(NpcDefinition widget, byte check) {
		int type = widget.size;
		// Examples: type 150 gives friend 49, type 750 gives 149, and type 850 (its world) gives
		// 149 too.
		int friend = type <= 100 ? type - 1 : type <= 200 ? type - 101 : type >= 701 && type <= 800 ? type - 601 : type - 701;
		boolean name = type <= 100 || type >= 701 && type <= 800;
		// The ignore range returns here, so the friend value computed for it is never read.
		if (type >= 401 && type <= 500) {
			int slot = type - 401;
			// typeCode 1 makes the slot a button; slots past ignoreCount get typeCode 0 and blank
			// text.
			widget.typeCode = slot < Locations.ignoreCount ? 1 : 0;
			widget.minimapIcon = slot < Locations.ignoreCount
					? IsaacRandom.decodeBase37Name(ActorManager.ignoreList[slot], 0).toUpperCaseLatin(-14211) : client.blankText;
			return;
		}
		if (!(type >= 1 && type <= 200 || type >= 701 && type <= 900))
			return;
		widget.typeCode = friend < NpcDefinition.lastAnim ? 1 : 0;
		// While the display names are not known, a slot within the friend count is a button with
		// blank text.
		if (friend >= NpcDefinition.lastAnim || IsaacRandom.friendDisplayNames == null) {
			widget.minimapIcon = client.blankText;
			return;
		}
		if (name) {
			widget.minimapIcon = IsaacRandom.friendDisplayNames[friend];
			return;
		}
		int world = FriendList.friendWorlds[friend];
		// For world 12 the text is TitleScreen.worldText, a space and "12".
		widget.minimapIcon = world == 0 ? ResourceTables.currentLabel
				: Cache.concat(new StringNode[] { TitleScreen.worldText, AudioResampler.spaceLabel, Config.intToText(world, true) }, true);
		widget.baseLevel = world == 0 ? 0xff0000 : world == NetworkClient.currentWorld ? 0x00ff00 : 0xffff00;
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
		// While GameState.currentVolume is negative, neither the player nor the stored volume
		// changes.
		if (AnimationSet.player == null || GameState.currentVolume < 0)
			return;
		AnimationSet.player.setVolume(volume, 59);
		GameState.currentVolume = volume;
	}
}
