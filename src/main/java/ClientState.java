/**
 * Connection and input state of the client.
 */
final class ClientState {

	/** The game server connection, null while logged out. */
	static SocketStream stream;

	/** Write position of the 128-entry key queue. */
	static int keyQueueTail = 0;

	/** Horizontal offsets of the flame rows on the title screen. */
	static int[] flameOffsets = new int[256];

	/** When set, label lists are rebuilt even if an earlier list set them. */
	static boolean forceReload = false;

	/** An in-game sprite; only released (set to null) when the game resources are unloaded. */
	static IndexedSprite cache;
}
