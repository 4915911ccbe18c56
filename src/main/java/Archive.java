import java.nio.ByteBuffer;
import java.util.zip.CRC32;

/**
 * One archive of the cache (numbers 0 to 12): groups of files, named by hash, that come from the
 * disk cache or the update server. The reference table gives each group's file ids and name
 * hashes; files of a group are kept unpacked once read, until clear or discardGroup drops them.
 * Also interface and menu statics.
 * <p>
 * Formats (plain, no compression). Reference table: u16 group count, then per group u16 id, s32
 * name hash, s32 CRC of its container, u16 file count and per file u16 id and s32 name hash; the
 * archive's checksum is the CRC of the table. Container of a group: per file, in table order, s32
 * length and the bytes. The disk keeps containers as the update server sends them: group g of
 * archive n is entry g of the archive's index file, its table entry n of the index of indexes. A
 * table or container read from disk is used when its CRC is the one expected (the server's table
 * checksum, or any table while the server's list is unknown); otherwise it is asked of the server.
 */
final class Archive {
	/**
	 * This archive's number.
	 */
	private final int index;
	/**
	 * The disk store of this archive's groups, and the store of the reference tables.
	 */
	private final FileCache disk;
	private final FileCache tableDisk;
	private final UpdateClient server;
	/**
	 * CRC of each group's container, from the reference table.
	 */
	private int[] groupChecksums;
	/**
	 * Per group: 0 not asked for, 1 asked of the disk, 2 asked of the server, 3 arrived.
	 */
	private byte[] groupStates;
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
	 * The container each group arrived in, kept so that a group dropped by clear or discardGroup
	 * is unpacked again at once (logging in again reloads the game frame's sprites at once).
	 */
	private byte[][] packed;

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
	 * The second interface of a full-screen open (packet 206), drawn over the first, or -1.
	 */
	static int sidebarOverlayId = -1;
	/**
	 * The "click to continue" component that was clicked and waits for the server, or -1.
	 */
	static int continueState = -1;
	static int hoveredInterfaceId = -1;
	static StringNode optionPrefix = TextFactory.create(29, "@yel@");

	/**
	 * Opens archive index over its disk stores (disk null: none) and asks for its reference table,
	 * first of the disk.
	 */
	Archive(int index, FileCache disk, FileCache tableDisk, UpdateClient server) {
		this.index = index;
		this.disk = disk;
		this.tableDisk = tableDisk;
		this.server = server;
		// Registered before anything is asked, so answers for this index find this archive.
		server.archives[index] = this;
		// The disk is read first; store asks the server when that copy fails its check. Tables are
		// asked for as archive 255, group index.
		if (tableDisk != null)
			IsaacRandom.queueMessage(index, this, tableDisk, true);
		else
			server.request(255, index);
	}

	/**
	 * True once the reference table is read.
	 */
	final boolean isReady() {
		// The update client is pumped only while the table is missing.
		if (groupFileIds == null)
			server.pump();
		return groupFileIds != null;
	}

	/**
	 * Percent of the archive's groups that have arrived (0 until the table is read).
	 */
	final int percentReady() {
		if (!isReady())
			return 0;
		int total = 0;
		int arrived = 0;
		for (int group = 0; group < groupStates.length; group++) {
			if (groupFileIds[group] != null) {
				total++;
				if (groupStates[group] == 3)
					arrived++;
			}
		}
		// An archive with no groups counts as complete. Example: 3 of 8 groups arrived gives 37.
		return total == 0 ? 100 : arrived * 100 / total;
	}

	/**
	 * One more than the highest group id (0 until the table is read).
	 */
	final int getGroupCount() {
		return isReady() ? groupFileIds.length : 0;
	}

	/**
	 * True once group has arrived; until then asks the disk for it, and the server when the disk
	 * has no good copy.
	 */
	final boolean fetch(int group) {
		// Locked on server, the lock discardGroup also takes, so a drop and a fetch of one group
		// never interleave.
		synchronized (server) {
			if (!isReady() || group < 0 || group >= groupFileIds.length || groupFileIds[group] == null)
				return false;
			// A group dropped by clear or discardGroup is unpacked again from its kept container,
			// with no new request.
			if (groupStates[group] == 0 && packed[group] != null) {
				unpack(group, packed[group]);
				groupStates[group] = 3;
			}
			// States 1 and 2 mean a request is out; only state 0 sends one, so repeated calls do
			// not repeat requests.
			if (groupStates[group] == 0) {
				if (disk != null) {
					groupStates[group] = 1;
					IsaacRandom.queueMessage(group, this, disk, true);
				} else {
					groupStates[group] = 2;
					server.request(index, group);
				}
			}
			if (groupStates[group] != 3)
				server.pump();
			return groupStates[group] == 3;
		}
	}

	/**
	 * True once the group named name has arrived (false when there is none).
	 */
	final boolean fetch(StringNode name) {
		return fetch(getGroupId(name, (byte) 0));
	}

	/**
	 * Takes the reference table that the server sent, and keeps it on disk.
	 */
	final void receiveTable(byte[] data) {
		decodeTable(data);
		write(tableDisk, index, data);
	}

	/**
	 * Takes the container of group that the server sent (null: the server has none), and keeps it
	 * on disk.
	 */
	final void receive(int group, byte[] data) {
		// Late or repeated answers are ignored: before the table is read, for a group past the
		// table, or once the group has arrived.
		if (groupStates == null || group >= groupStates.length || groupStates[group] == 3)
			return;
		// Marked arrived even for null data, so a group the server lacks is not asked for again;
		// its files stay null.
		groupStates[group] = 3;
		if (data == null)
			return;
		unpack(group, data);
		// Written to disk only after unpack has returned.
		write(disk, group, data);
	}

	private void decodeTable(byte[] data) {
		ByteBuffer table = ByteBuffer.wrap(data);
		int count = table.getShort() & 0xffff;
		int size = 0;
		// The first pass only finds the highest group id. Each entry is 12 bytes plus 6 per file:
		// a group with 3 files takes 30.
		for (int i = 0, at = 2; i < count; i++) {
			size = Math.max(size, (data[at] & 0xff) << 8 | data[at + 1] & 0xff);
			at += 12 + 6 * ((data[at + 10] & 0xff) << 8 | data[at + 11] & 0xff);
		}
		// Highest id plus one, so group ids index the arrays directly; ids missing from the table
		// stay null in fileIds.
		size = count == 0 ? 0 : size + 1;
		int[][] fileIds = new int[size][];
		groupNameHashes = new int[size];
		fileNameHashes = new int[size][];
		groupChecksums = new int[size];
		for (int i = 0; i < count; i++) {
			int group = table.getShort() & 0xffff;
			groupNameHashes[group] = table.getInt();
			groupChecksums[group] = table.getInt();
			int files = table.getShort() & 0xffff;
			fileIds[group] = new int[files];
			fileNameHashes[group] = new int[files];
			for (int file = 0; file < files; file++) {
				fileIds[group][file] = table.getShort() & 0xffff;
				fileNameHashes[group][file] = table.getInt();
			}
		}
		files = new byte[size][][];
		packed = new byte[size][];
		groupStates = new byte[size];
		// Assigned last: isReady and the other methods take a non-null groupFileIds to mean every
		// array above is set.
		checksum = crc(data);
		groupFileIds = fileIds;
	}

	private void unpack(int group, byte[] data) {
		ByteBuffer container = ByteBuffer.wrap(data);
		int[] ids = groupFileIds[group];
		// Files are read in table order, which must be the order of the container.
		byte[][] unpacked = new byte[getFileCount(false, group)][];
		for (int i = 0; i < ids.length; i++) {
			unpacked[ids[i]] = new byte[container.getInt()];
			container.get(unpacked[ids[i]]);
		}
		files[group] = unpacked;
		// Kept so that fetch can unpack the group again after a drop.
		packed[group] = data;
	}

	private static int crc(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		// Cut to int to compare with the signed CRCs of the table and of the server's list.
		return (int) crc.getValue();
	}

	/**
	 * Hands data to the disk worker to keep as entry key of cache.
	 */
	private static void write(FileCache cache, int key, byte[] data) {
		// An archive opened without a disk store keeps nothing.
		if (cache == null)
			return;
		DefinitionCache request = new DefinitionCache();
		request.key = key;
		request.data = cache;
		request.buffer = data;
		request.opcode = 0;
		synchronized (PendingQueue.cacheBuffer) {
			PendingQueue.cacheBuffer.add(12800, request);
		}
		IntHashMap.resetTimer(-111);
	}

	/**
	 * The id of the group named name, or -1 (also while the table is not read).
	 */
	final int getGroupId(StringNode name, byte check) {
		if (!isReady())
			return -1;
		// The name is lowercased before hashing, so "Logo" and "logo" find the same group.
		int hash = name.toByteArrayLower((byte) 46).computeHash(false);
		for (int group = 0; group < groupNameHashes.length; group++) {
			// The null test keeps a name hashing to 0 from matching a group missing from the
			// table, whose hash slot is 0.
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
			// Returns the file id, not its position in the table.
			if (fileNameHashes[group][i] == hash)
				return groupFileIds[group][i];
		}
		return -1;
	}

	/**
	 * The file ids of group.
	 */
	final int[] getFileIds(int group, int check) {
		if (!isReady() || group < 0 || group >= groupFileIds.length)
			return null;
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
		// An id past the highest file id gives null, and so does an id in a gap.
		if (!fetch(group) || files[group] == null || file < 0 || file >= files[group].length)
			return null;
		return files[group][file];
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
	 * The data of file in group, a file stored XTEA-encrypted with the four keys (scenery files,
	 * whose keys the region packet sends), decrypted into a copy; the other getFile forms read
	 * files stored plain.
	 */
	final byte[] getEncryptedFile(int[] keys, int check, int file, int group) {
		byte[] data = getFile((byte) 0, group, file);
		if (data == null)
			return null;
		// Decrypted in a copy, so the cached bytes stay as stored and each call decrypts from
		// them.
		ByteReader reader = new ByteReader(data.clone());
		reader.decryptXtea(data.length, -15541, keys, 0);
		return reader.buffer;
	}

	/**
	 * True when file of group can be read without waiting.
	 */
	final boolean isFileReady(int group, int check, int file) {
		return getFile((byte) 0, group, file) != null;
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
		// A table from disk is used when the server's checksums are not known yet or its CRC
		// matches this archive's entry.
		if (source == tableDisk) {
			int[] expected = server.checksums;
			if (data != null && (expected == null || crc(data) == expected[index]))
				decodeTable(data);
			else
				server.request(255, index);
			return;
		}
		// Only a group in state 1 takes disk data; one that has arrived or gone to the server
		// meanwhile ignores it.
		if (groupStates == null || group >= groupStates.length || groupStates[group] != 1)
			return;
		// A missing or mismatching disk copy sends the group to the server (state 2).
		if (data != null && crc(data) == groupChecksums[group]) {
			unpack(group, data);
			groupStates[group] = 3;
		} else {
			groupStates[group] = 2;
			server.request(index, group);
		}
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
		synchronized (server) {
			// Only arrived groups are dropped; a group still asked for keeps its state so its
			// answer is still taken. packed is kept.
			if (files != null && group >= 0 && group < files.length && groupStates[group] == 3) {
				files[group] = null;
				groupStates[group] = 0;
			}
		}
	}

	/**
	 * Drops every unpacked file.
	 */
	final void clear(byte check) {
		if (files == null)
			return;
		for (int group = 0; group < files.length; group++)
			discardGroup(group, 0);
	}

	/**
	 * The current value of condition index of component (the left side of its comparison).
	 */
	static final int conditionValue(boolean check, NpcDefinition component, int index) {
		// -2 marks a missing condition; -1 below marks an unknown opcode.
		if (component.vertexGroups == null || index >= component.vertexGroups.length)
			return -2;
		// A condition script: opcodes with their operands, combined left to right by the last
		// operator (15 minus, 16 divide, 17 times; plus by default); 0 ends it.
		int[] script = component.vertexGroups[index];
		int result = 0;
		int operator = 0;
		for (int pc = 0; pc < script.length;) {
			int op = script[pc++];
			int value;
			if (op == 0)
				return result;
			if (op == 1)
				value = Cache.skillLevels[script[pc++]];
			else if (op == 2)
				value = TileData.skillBaseLevels[script[pc++]];
			else if (op == 3)
				value = InputState.skillExperience[script[pc++]];
			else if (op == 5)
				value = Ticker.clientVarps[script[pc++]];
			else if (op == 13) {
				int varp = Ticker.clientVarps[script[pc++]];
				// Bit test: varp 6 (binary 110) gives 1 for bit 1 and 0 for bit 0.
				value = (varp >> script[pc++] & 1) != 0 ? 1 : 0;
			} else if (op == 14)
				value = Display.readSetting(0, script[pc++]);
			else if (op == 15 || op == 16 || op == 17) {
				// An operator only sets how the next value combines; it yields no value itself.
				operator = op;
				continue;
			} else if (op == 20)
				value = script[pc++];
			else
				return -1;
			// Division truncates (7 / 2 gives 3), and dividing by 0 gives 0 instead of throwing.
			if (operator == 15)
				result -= value;
			else if (operator == 16)
				result = value == 0 ? 0 : result / value;
			else if (operator == 17)
				result *= value;
			else
				result += value;
			// Each operator applies once. Example: 20 10, 15, 20 3, 20 2 gives 10 - 3 + 2 = 9.
			operator = 0;
		}
		// A script without 0 ends when pc runs past its end.
		return result;
	}

	/**
	 * Moves player along its path and steps its animations for this tick.
	 */
	static final void refresh(int check, MapObject player, int size) {
		player.step(check);
	}

	/**
	 * Cache that StringNode.flushOutput empties.
	 */
	static PendingQueue outStream = new PendingQueue(64);

	static int mode;

	static int targetType;

	static int useCount;
}
