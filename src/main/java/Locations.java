/**
 * A player in the scene (name, team), and statics of the ignore list, the minimap and the
 * game frame.
 */
final class Locations extends MapObject {

	/**
	 * The player's name, null until its appearance has been read.
	 */
	StringNode displayName;

	/**
	 * The player's body parts, colours and gender; null until the appearance has been read.
	 */
	ModelSource appearance;

	/**
	 * The player's combat level.
	 */
	int combatLevel;

	/**
	 * Team number (0 for none); players of the local player's team show as team dots.
	 */
	int team;

	/**
	 * Number of names on the ignore list (ActorManager.ignoreList).
	 */
	static int ignoreCount;

	static int examineCount;
	static int useCount;

	/**
	 * The minimap image of the loaded area, 512x512, drawn rotated under the minimap frame.
	 */
	static Sprite minimapImage = new Sprite(512, 512);

	/**
	 * The second redstone tab-highlight image, mirrored and flipped.
	 */
	static IndexedSprite rotatedCopy;

	/**
	 * Wall orientation bit for each rotation.
	 */
	static int[] tileOffsets = {1, 2, 4, 8};

	/**
	 * End of a chat message that is a trade request.
	 */
	static StringNode tradeSuffix = TextFactory.create(0, ":tradereq:");

	/**
	 * True once the player's appearance (which carries its name) has been read, so it can be
	 * drawn.
	 */
	final boolean isActive(byte check) {
		return displayName != null;
	}

	/**
	 * Reads the player's appearance block: gender, head icons, body parts or NPC transform,
	 * colours, animations, name and combat level.
	 */
	final void applyDefinition(ByteReader appearance, boolean check) {
		throw new UnsupportedOperationException("issue 8: decode the player's appearance block");
	}

	/**
	 * The player's chat-head model, null while it cannot be built yet.
	 */
	final Model getHeadModel(int check) {
		if (appearance == null)
			return null;
		return appearance.getModel(-31437);
	}

	/**
	 * Opens the right-click menu at the mouse, sized to its widest entry.
	 */
	static final void showMenu(byte check) {
		throw new UnsupportedOperationException("issue 9: open the right-click menu at the click position, sized to its entries");
	}

	/**
	 * Sets varbit id to value (script op 27): value, masked to the varbit's width, replaces the
	 * varbit's bits of its varp in Ticker.clientVarps.
	 */
	static final void setValue(int id, int value, boolean check) {
		Display.readSetting(0, id);
		TitleScreen type = (TitleScreen) Display.varbits.findRecord((long) id, (byte) -122);
		int varp = type.sizeHint;
		int low = type.offsetX;
		int high = type.offsetY;
		int mask = high - low >= 31 ? -1 : (1 << (high - low + 1)) - 1;
		Ticker.clientVarps[varp] = Ticker.clientVarps[varp] & ~(mask << low) | (value & mask) << low;
	}

	/**
	 * Loads the sprite in group groupName, file fileName, as a full-colour Sprite; null while the
	 * file is not available.
	 */
	static final Sprite loadSprite(Archive archive, StringNode groupName, boolean check, StringNode fileName) {
		int group = archive.getGroupId(groupName, (byte) 83);
		int file = archive.getFileId(fileName, false, group);
		if (!LoadHelper.load(file, group, archive, -12404))
			return null;
		return RenderHelper.buildSnapshot(true);
	}
}
