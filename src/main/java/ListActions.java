/**
 * Friend list actions.
 */
final class ListActions {

	/** Client packet that adds a name to the friend list: the base-37 name (8 bytes). */
	static final int ADD_FRIEND = 120;

	/** The two halves of the message for a name the list holds already. */
	static StringNode alreadyFriendText = TextFactory.create(0, " is already on your friend list");
	/** The message for a name on the ignore list: this, the name, ignoreFirstText. */
	static StringNode removeText = TextFactory.create(0, "Please remove ");
	static StringNode ignoreFirstText = TextFactory.create(0, " from your ignore list first");

	/**
	 * Adds the player with base-37 name key name to the friend list and tells the server.
	 * A full list (100 names, 200 for members), a name already listed or one on the ignore list
	 * only leave a message in the chat box.
	 */
	static final void addName(int check, long name) {
		StringNode display = IsaacRandom.decodeBase37Name(name, 0);
		// A key that decodes to no name adds nothing and sends nothing.
		if (display == null)
			return;
		display = display.toUpperCaseLatin(-14211);
		// The limit depends on membership: 100 names, or 200 when memberFlag is 1. A full list
		// only gets a message.
		if (NpcDefinition.lastAnim >= (PlayerInfo.memberFlag == 1 ? 200 : 100)) {
			BufferAllocator.addMessage(0, BaseSprite.emptyText, (byte) 0, ObjectDefinition.activeFont);
			return;
		}
		for (int i = 0; i < NpcDefinition.lastAnim; i++) {
			if (UiStyle.friendNames[i] == name) {
				BufferAllocator.addMessage(0, BaseSprite.emptyText, (byte) 0,
						Cache.concat(new StringNode[] { display, alreadyFriendText }, true));
				return;
			}
		}
		for (int i = 0; i < Locations.ignoreCount; i++) {
			if (ActorManager.ignoreList[i] == name) {
				BufferAllocator.addMessage(0, BaseSprite.emptyText, (byte) 0,
						Cache.concat(new StringNode[] { removeText, display, ignoreFirstText }, true));
				return;
			}
		}
		// The name takes the next free slot, and the count rises only after every check has
		// passed.
		int slot = NpcDefinition.lastAnim++;
		UiStyle.friendNames[slot] = name;
		IsaacRandom.friendDisplayNames[slot] = display;
		// A new friend starts at world 0.
		FriendList.friendWorlds[slot] = 0;
		Flags.redrawSidebar = true;
		// The server is told only after the local list has been updated; the packet is the opcode
		// followed by the 8-byte name.
		MinimapState.outPacket.writeOpcode(ADD_FRIEND, 0);
		MinimapState.outPacket.writeLong(-108, name);
	}

	/**
	 * The part of a clicked button whose content type (size) gives it one: 201 and 202 (add and
	 * delete friend), 501 and 502 (add and delete ignored name) open their name prompt in the
	 * chat area, and no packet goes out; any other button sends its packet.
	 */
	static final boolean canUse(int check, NpcDefinition button) {
		// Content types 201, 202, 501 and 502 map to prompts 1, 2, 4 and 5; any other type gives 0
		// and sends its packet.
		int action = button.size == 201 ? 1 : button.size == 202 ? 2 : button.size == 501 ? 4 : button.size == 502 ? 5 : 0;
		if (action == 0)
			return true;
		ChatBox.openPrompt(action);
		return false;
	}
}
