/**
 * One archive of the cache (numbers 0 to 12): groups of files, named by hash, that come from the
 * disk cache or the update server. The reference table gives each group's file ids and name
 * hashes; files of a group are kept unpacked once read, until clear or discardGroup drops them.
 * Also interface and menu statics.
 */
final class Archive {
	/**
	 * CRC of the archive's reference table, sent in the login block.
	 */
	int checksum;
	/**
	 * Name hash (StringNode.computeHash) of each group, or 0; null when no group has a name.
	 */
	int[] groupNameHashes;
	/**
	 * File ids of each group, or null for a group that does not exist.
	 */
	int[][] groupFileIds;
	/**
	 * Name hashes of the files of each group.
	 */
	int[][] fileNameHashes;
	/**
	 * Unpacked files, [group][file]; null where not read or dropped.
	 */
	private byte[][][] files;

	/**
	 * Interface sprites by sprite id.
	 */
	static PendingQueue spriteCache = new PendingQueue(200);
	/**
	 * A game frame image set that Trajectory.unloadAll releases.
	 */
	static IndexedSprite[] cache;
	/**
	 * The 256 colours of the green flame palette of the title screen.
	 */
	static int[] greenPalette;
	/**
	 * Interface shown over the side bar (inventory) area, or -1.
	 */
	static int sidebarOverlayId = -1;
	/**
	 * Interface drawn over the whole game view, or -1.
	 */
	static int overlayLayerId = -1;
	/**
	 * The "click to continue" component that was clicked and waits for the server, or -1.
	 */
	static int continueState = -1;
	static int hoveredInterfaceId = -1;
	static StringNode optionPrefix = TextFactory.create(29, "@yel@");

	/**
	 * The id of the group named name, or -1.
	 */
	final int getGroupId(StringNode name, byte check) {
		if (groupNameHashes == null)
			throw new UnsupportedOperationException("issue 4: read the reference table before looking up a group");
		int hash = name.toByteArrayLower((byte) 46).computeHash(false);
		for (int group = 0; group < groupNameHashes.length; group++) {
			if (groupFileIds[group] != null && groupNameHashes[group] == hash)
				return group;
		}
		return -1;
	}

	/**
	 * The id of the file named name in group, or -1.
	 */
	final int getFileId(StringNode name, boolean check, int group) {
		if (fileNameHashes == null || group < 0 || group >= fileNameHashes.length || fileNameHashes[group] == null)
			return -1;
		int hash = name.toByteArrayLower((byte) 46).computeHash(false);
		for (int i = 0; i < fileNameHashes[group].length; i++) {
			if (fileNameHashes[group][i] == hash)
				return groupFileIds[group][i];
		}
		return -1;
	}

	/**
	 * The file ids of group.
	 */
	final int[] getFileIds(int group, int check) {
		if (groupFileIds == null)
			throw new UnsupportedOperationException("issue 4: read the reference table before listing a group");
		return groupFileIds[group];
	}

	/**
	 * One more than the highest file id of group.
	 */
	final int getFileCount(boolean check, int group) {
		int[] ids = getFileIds(group, 0);
		int count = 0;
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] + 1 > count)
				count = ids[i] + 1;
		}
		return count;
	}

	/**
	 * The data of file in group, or null while it is not available.
	 */
	final byte[] getFile(byte check, int group, int file) {
		if (files != null && group >= 0 && group < files.length && files[group] != null
				&& file < files[group].length && files[group][file] != null)
			return files[group][file];
		throw new UnsupportedOperationException("issue 4: fetch and unpack group " + group + " (disk cache or update server)");
	}

	/**
	 * The data of the file named fileName in the group named groupName.
	 */
	final byte[] getFile(StringNode groupName, byte check, StringNode fileName) {
		int group = getGroupId(groupName, check);
		if (group == -1)
			return null;
		int file = getFileId(fileName, false, group);
		if (file == -1)
			return null;
		return getFile(check, group, file);
	}

	/**
	 * The data of file in group, a group stored encrypted with the four keys (scenery groups).
	 */
	final byte[] getEncryptedFile(int[] keys, int check, int file, int group) {
		throw new UnsupportedOperationException("issue 4: fetch and decrypt group " + group + " with its keys");
	}

	/**
	 * True when file of group can be read without waiting.
	 */
	final boolean isFileReady(int group, int check, int file) {
		if (files != null && group >= 0 && group < files.length && files[group] != null
				&& file < files[group].length && files[group][file] != null)
			return true;
		throw new UnsupportedOperationException("issue 4: request group " + group + " and report whether it has arrived");
	}

	/**
	 * True when the group named groupName has a file named fileName.
	 */
	final boolean hasEntry(StringNode groupName, StringNode fileName, byte check) {
		int group = getGroupId(groupName, check);
		return group != -1 && getFileId(fileName, false, group) != -1;
	}

	/**
	 * Takes the data that the disk worker read for group (null when the disk has none).
	 */
	final void store(int group, boolean check, FileCache source, byte mode, byte[] data) {
		throw new UnsupportedOperationException("issue 4: take the disk data of group " + group);
	}

	/**
	 * Drops the unpacked files of the group named name.
	 */
	final void unloadFile(int check, StringNode name) {
		int group = getGroupId(name, (byte) 0);
		if (group != -1)
			discardGroup(group, check);
	}

	/**
	 * Drops the unpacked files of group.
	 */
	final void discardGroup(int group, int check) {
		if (files != null && group >= 0 && group < files.length)
			files[group] = null;
	}

	/**
	 * Drops every unpacked file.
	 */
	final void clear(byte check) {
		if (files == null)
			return;
		for (int group = 0; group < files.length; group++)
			files[group] = null;
	}

	/**
	 * The current value of condition index of component (the left side of its comparison).
	 */
	static final int conditionValue(boolean check, NpcDefinition component, int index) {
		throw new UnsupportedOperationException("issue 9: run condition script " + index + " of a component");
	}

	/**
	 * Moves player along its path and steps its animations for this tick.
	 */
	static final void refresh(int check, MapObject player, int size) {
		throw new UnsupportedOperationException("issue 8: step a player's movement and animations");
	}
}
