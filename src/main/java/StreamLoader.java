/**
 * A wall object on a scene tile: up to two renderables (the wall and, at corners, its second
 * half) with their orientations. Also holds the sound archive and some game-state values.
 */
final class StreamLoader {

	/**
	 * The wall's uid: x | y << 7 | loc id << 14 | 1 << 30 (0x40000000 marks a loc).
	 */
	int readIndex;
	/**
	 * Config byte of the wall: loc type | rotation << 6.
	 */
	int bufferStart;
	/**
	 * World x of the tile centre.
	 */
	int readLength;
	/**
	 * World z of the tile centre.
	 */
	int retryCount;
	/**
	 * Height of the wall's base.
	 */
	int chunkSize;
	/**
	 * The first renderable and its orientation mask.
	 */
	Renderable currentBlock;
	int writeOffset;
	/**
	 * The second renderable (the other half of a corner wall), or null, and its orientation mask.
	 */
	Renderable activeBlock;
	int offset;

	/**
	 * The sound effect archive (4).
	 */
	static Archive cachedHash;
	/**
	 * Index of the local player in the player list.
	 */
	static int lastIndex = -1;
	/**
	 * Animation cycle of the click cross; 0 restarts it.
	 */
	static int initialized;
	/**
	 * Tile x the camera is told to look at.
	 */
	static int fileCount;
	/**
	 * Counts the object options sent.
	 */
	static int optionCount;
	/**
	 * The compass sprite of the minimap.
	 */
	static Sprite streamCache;

	/**
	 * Reads the entry list sent by the server (size bytes of the packet) into the registry.
	 */
	static void loadEntries(Object registry, ByteReader packet, int size, int check) {
		// The list is a series of s32 ids (little-endian, as packet 89 selects them); each becomes
		// an entry of its own, replacing the previous list.
		Registry entries = (Registry) registry;
		entries.clear();
		// Reads only while a whole 4-byte id fits before size: size 10 from position 0 reads ids
		// at 0 and 4 and leaves the last 2 bytes unread.
		while (packet.position + 4 <= size) {
			entries.put(packet.readIntLittleEndian(29943), new Buffer());
		}
	}

	/**
	 * Closes the game connection after the caches were emptied.
	 */
	static void sendLogout(int check, boolean reset) {
		// The stream is nulled after closing, so a repeated call does not close it twice.
		if (ClientState.stream != null) {
			ClientState.stream.close(1);
			ClientState.stream = null;
		}
	}
}
