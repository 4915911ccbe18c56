/**
 * The disk store's sector buffer, the current song, and the loader of indexed sprites by name.
 */
final class Flag {

	/** One 520-byte sector (8-byte header and 512 data bytes), also used for 6-byte index entries. */
	static byte[] buffer = new byte[520];

	/** Song playing (or to resume after a jingle), -1 for none. */
	static int currentSong = -1;

	/** Reset to -1 when the game state is flushed at logout. */
	static int selectedIndex = -1;

	/** Joins the selected spell's name and the target in a menu text. */
	static StringNode separatorLabel = TextFactory.create(0, " -> ");

	/**
	 * Loads the indexed sprite stored as group groupName, file fileName of archive; null while its
	 * data is not available.
	 */
	static final IndexedSprite loadImage(Archive archive, byte mode, StringNode groupName, StringNode fileName) {
		int group = archive.getGroupId(groupName, (byte) 83);
		// The file id is looked up within the group just found.
		int file = archive.getFileId(fileName, false, group);
		// Returns null while the sprite data is not yet available.
		return ResourceTables.loadSprite((byte) -47, file, archive, group);
	}
}
