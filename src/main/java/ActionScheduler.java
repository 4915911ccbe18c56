/**
 * The ignore-list action of the chat input and the menu.
 */
final class ActionScheduler {

	/** Client packet that adds a name to the ignore list: the base-37 name (8 bytes). */
	static final int ADD_IGNORE = 34;

	static StringNode alreadyIgnoredText = TextFactory.create(0, " is already on your ignore list");
	static StringNode ignoreListFullText = TextFactory.create(0, "The ignore list takes no more than 100 names");

	/**
	 * Adds the base-37 name to the ignore list and tells the server. A full list (100 names), a
	 * name already ignored or one on the friend list only leave a message in the chat box.
	 */
	static final void scheduleAction(int check, long name) {
		// A name that does not decode gives no display text, so nothing is checked, added or sent.
		StringNode display = IsaacRandom.decodeBase37Name(name, 0);
		if (display == null)
			return;
		display = display.toUpperCaseLatin(-14211);
		if (Locations.ignoreCount >= 100) {
			BufferAllocator.addMessage(0, BaseSprite.emptyText, (byte) 0, ignoreListFullText);
			return;
		}
		for (int i = 0; i < Locations.ignoreCount; i++) {
			if (ActorManager.ignoreList[i] == name) {
				BufferAllocator.addMessage(0, BaseSprite.emptyText, (byte) 0,
						Cache.concat(new StringNode[] { display, alreadyIgnoredText }, true));
				return;
			}
		}
		// NpcDefinition.lastAnim serves as the friend count here, so a name on the friend list
		// cannot also be ignored.
		for (int i = 0; i < NpcDefinition.lastAnim; i++) {
			if (UiStyle.friendNames[i] == name) {
				// " from your friend list first"
				BufferAllocator.addMessage(0, BaseSprite.emptyText, (byte) 0,
						Cache.concat(new StringNode[] { ListActions.removeText, display, ObjectDefinition.activeMessage }, true));
				return;
			}
		}
		// The local list changes before the packet goes out, and the sidebar redraw shows the new
		// name at once.
		ActorManager.ignoreList[Locations.ignoreCount++] = name;
		Flags.redrawSidebar = true;
		// The server hears of the name only when every check above has passed.
		MinimapState.outPacket.writeOpcode(ADD_IGNORE, 0);
		MinimapState.outPacket.writeLong(-108, name);
	}
}
