/**
 * The game's running state: statics of the game loop and of the game frame. An instance is a
 * linked list of nodes (see the constructor).
 */
final class GameState {

	/**
	 * Counts the game loop's ticks.
	 */
	static int cycle;

	/**
	 * The sentinel of the list: its next link is the first node, its previous link the last.
	 */
	private final Buffer sentinel = new Buffer();

	/**
	 * The node that next(boolean) returns.
	 */
	private Buffer cursor;

	/**
	 * An empty list. As an instance, GameState is a doubly linked list of nodes through their
	 * main links (Buffer.previous, next); a node leaves it with Buffer.unlink.
	 */
	GameState() {
		sentinel.next = sentinel;
		sentinel.previous = sentinel;
	}

	/**
	 * Appends node at the end, taking it out of any list it was in.
	 */
	final void add(int check, Buffer node) {
		if (node.previous != null)
			node.unlink((byte) -28);
		node.previous = sentinel.previous;
		node.next = sentinel;
		node.previous.next = node;
		node.next.previous = node;
	}

	/**
	 * The first node, or null when the list is empty; the list is not changed.
	 */
	final Buffer head(int check) {
		Buffer node = sentinel.next;
		return node == sentinel ? null : node;
	}

	/**
	 * Starts a walk over the list: returns the first node (null when empty); next returns the
	 * following ones.
	 */
	final Buffer first(int check) {
		Buffer node = sentinel.next;
		if (node == sentinel) {
			cursor = null;
			return null;
		}
		cursor = node.next;
		return node;
	}

	/**
	 * The node after the one the walk returned last, or null at the end of the list.
	 */
	final Buffer next(boolean check) {
		Buffer node = cursor;
		if (node == null || node == sentinel) {
			cursor = null;
			return null;
		}
		cursor = node.next;
		return node;
	}

	/**
	 * Unlinks every node.
	 */
	final void clear(int check) {
		for (;;) {
			Buffer node = sentinel.next;
			if (node == sentinel)
				break;
			node.unlink((byte) -28);
		}
		cursor = null;
	}

	/**
	 * The first redstone tab-highlight image, unflipped.
	 */
	static IndexedSprite baseImage;

	/**
	 * The panel made from the sixth game-frame border sprite.
	 */
	static BaseSprite borderView;

	/**
	 * The archive InputHandler.setCurrentSession stored last.
	 */
	static Archive currentSession;

	/**
	 * Volume of the song playing, -1 when none plays.
	 */
	static int currentVolume = -1;

	/**
	 * The mouse button of the last press, copied once per tick from the listener's value
	 * (PendingQueue.pendingHead): 0 none, 1 left, 2 right.
	 */
	static int clickMode;

	static int examineCount;

	/**
	 * Fade between the title flames' palettes, 0 to 1024.
	 */
	static int fadeProgress;

	/**
	 * Name of the fourth plain game-frame image.
	 */
	static StringNode gameStateKey = TextFactory.create(0, "backbase1");

	/**
	 * The file name of single-file sprite groups (empty).
	 */
	static StringNode mediaIndex = TextFactory.create(0, "");


	/**
	 * The texture archive (archive 9).
	 */
	static Archive musicIndex;

	/**
	 * Random offset added to the camera's focus y.
	 */
	static int offsetY;

	/**
	 * Queued temporary loc changes (Ticker nodes).
	 */
	static GameState pendingSpawns = new GameState();

	/**
	 * Value script op 3300 pushes.
	 */
	static int state;

	/**
	 * Byte sent after the position in the minimap walk packet.
	 */
	static int walkFlag;
}
