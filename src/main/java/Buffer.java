/**
 * A node that can be linked into a list or kept in a cache. Most of the game's types extend it.
 */
class Buffer {

	/**
	 * The key under which a hash table (Cache) keeps this node.
	 */
	long key;
	/**
	 * Links in a hash-table bucket or in a list; both null while the node is unlinked.
	 */
	Buffer previous;
	Buffer next;
	/**
	 * Links in a second list, the use order of a bounded cache (PendingQueue).
	 */
	Buffer previousInQueue;
	Buffer nextInQueue;

	/**
	 * The incoming packet buffer (ISAAC-decoded opcodes, bit access for entity updates).
	 */
	static PacketBuffer incoming = new PacketBuffer(5000);
	/**
	 * Set once the dragged item has moved far or long enough to count as a drag.
	 */
	static boolean dirtyFlag;
	/**
	 * The mouse buttons setting: 1 for one-button mode.
	 */
	static int mouseButtonMode;
	/**
	 * Component (interface id) of the selected spell; Drawing.selectedSlot holds its child.
	 */
	static int selectedItem;
	static StringNode firstPrompt = TextFactory.create(12, "Username: ");
	/**
	 * Sprite name of the game frame part redstone1.
	 */
	static StringNode bufferKey = TextFactory.create(13, "redstone1");
	static StringNode useLabel = TextFactory.create(14, "Use");
	static Sprite leftCopy;
	/**
	 * Overlay floor id of each tile, [plane][x][y], as the terrain decoder reads it.
	 */
	static byte[][][] overlayTypes;

	/**
	 * Takes this node out of its hash-table bucket or list.
	 */
	final void unlink(byte check) {
		// An unlinked node has previous null, so unlinking it again does nothing.
		if (previous == null)
			return;
		previous.next = next;
		next.previous = previous;
		// Clearing both links marks the node as unlinked for the checks in add and put.
		next = null;
		previous = null;
	}

	/**
	 * Takes this node out of the use-order list of its cache.
	 */
	final void reset(byte check) {
		if (previousInQueue == null)
			return;
		// Unlinking from the use order leaves the bucket links untouched, and the reverse holds
		// for unlink.
		previousInQueue.nextInQueue = nextInQueue;
		nextInQueue.previousInQueue = previousInQueue;
		nextInQueue = null;
		previousInQueue = null;
	}

	/**
	 * CRC-32 of data[start..end), the check value that ByteReader.writeHash appends.
	 */
	static final int hashBytes(int start, byte[] data, int end, int check) {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		// Example: start 2 and end 6 check the four bytes 2 to 5.
		crc.update(data, start, end - start);
		// The unsigned 32-bit CRC keeps its int bits, so values past 2^31 read as negative.
		return (int) crc.getValue();
	}

	/**
	 * Empties the cache of interface sprites (one of the caches resetAllCaches empties).
	 */
	static void release(int check) {
		Archive.spriteCache.drainQueue(-1);
	}
}
