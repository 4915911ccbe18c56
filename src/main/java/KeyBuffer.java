/**
 * The ring of typed keys: the key code of each entry (PacketHandler.recentSizes holds its character).
 */
final class KeyBuffer {

	/**
	 * Key code per slot, 128 slots, -1 for a plain character; written by the key listener at
	 * ClientState.keyQueueTail, read at EventQueue.readIndex.
	 */
	static int[] codes = new int[128];
}
