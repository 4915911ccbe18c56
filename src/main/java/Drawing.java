/**
 * The right-click menu's entry count and entry builder, the selected spell's child, the script
 * cache and a few other values.
 */
final class Drawing {

	/** Number of entries in the right-click menu (at most 500). */
	static int menuSize = 0;

	/**
	 * Child of the interface component whose spell is selected (the component is
	 * Buffer.selectedItem), -1 when the component itself is the spell.
	 */
	static int selectedSlot = -1;

	/** Speed (frequency) of the camera shake, per axis 0-4. */
	static int[] shakeSpeed = new int[5];

	/** Client scripts (Display) by id. */
	static PendingQueue scriptCache = new PendingQueue(128);

	/** One of the type caches emptied by MenuOptions.resetAllCaches. */
	static PendingQueue cache = new PendingQueue(64);

	/** Counts the "cast spell on object" actions sent. */
	static int castCount = 0;

	/**
	 * Adds an entry at the end of the right-click menu (nothing once it holds 500): the text is
	 * the option, a space and the target (the option alone when the target is empty). The action
	 * type goes to ActionTable.types, id (an item, NPC or player index, ...) to MenuOptions.buffer,
	 * a to MenuParams.secondParams (component id, or tile y) and b to SceneLocRenderer.indexBuffer
	 * (slot, or tile x); IsaacRandom.processOpcode reads them back.
	 */
	static final void drawMenuEntry(int a, int b, StringNode target, StringNode option, int id, int action, int mode) {
		// At 500 entries, further entries are dropped without notice.
		if (menuSize >= 500)
			return;
		// A null or empty target gives the option alone, with no trailing space.
		if (target != null && target.length(-123) > 0)
			Lookup.menuTexts[menuSize] = Cache.concat(new StringNode[] { option, AudioResampler.spaceLabel, target }, true);
		else
			Lookup.menuTexts[menuSize] = option;
		// All four arrays and menuTexts are written at the same index before menuSize grows.
		// IsaacRandom.processOpcode reads them as parallel arrays.
		ActionTable.types[menuSize] = action;
		MenuOptions.buffer[menuSize] = id;
		MenuParams.secondParams[menuSize] = a;
		SceneLocRenderer.indexBuffer[menuSize] = b;
		menuSize++;
	}

	/**
	 * Empties the component item containers whose id is containerId.
	 */
	static final void clearItems(int containerId, int mode) {
		// The container is unlinked from the cache, so the next lookup of containerId finds
		// nothing.
		Buffer items = OutputPort.frameCache.get(25239, containerId);
		if (items != null)
			items.unlink((byte) -28);
	}

	/**
	 * Opens interfaceId as the overlay layer drawn over the whole screen (-1 closes it).
	 */
	static final void setWalkableOverlay(int interfaceId, byte mode) {
		// The interface is loaded before it becomes the overlay. -1 skips loading and only closes.
		if (interfaceId != -1)
			MapRenderer.loadInterface(-1, interfaceId);
		// Only on a change is the old overlay passed to updateState before it is replaced.
		if (Archive.sidebarOverlayId != interfaceId) {
			TitleScreen.updateState(Archive.sidebarOverlayId, (byte) -22);
			Archive.sidebarOverlayId = interfaceId;
		}
	}

	/**
	 * Switches the background music to songId (-1 stops it). While a jingle plays
	 * (CacheNode.retryDelay above 0) only the current song changes; the jingle's end restarts it.
	 */
	static final void apply(int songId, byte mode) {
		// Music stops only when no jingle is playing. During a jingle, only currentSong is
		// recorded below.
		if (songId == -1 && CacheNode.retryDelay == 0) {
			ObjectDefinition.writeBuffer(null, false, 0, 81);
		} else if (songId != -1 && songId != Flag.currentSong && MusicPlayer.volume != 0
				&& CacheNode.retryDelay == 0) {
			// Nothing is played at volume 0 or when the song is already current.
			MidiPlayer.play(false, NpcDefinition.clipCache, songId, 0, MusicPlayer.volume, true, 0);
		}
		// Always recorded, so the end of a jingle restarts the latest requested song.
		Flag.currentSong = songId;
	}

	/**
	 * Empties the client script cache.
	 */
	static final void release(byte mode) {
		// Scripts are decoded again on their next use.
		scriptCache.drainQueue(-1);
	}
}
