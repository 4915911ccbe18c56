/**
 * First-in first-out queue of tiles for the scene's drawing pass.
 */
final class TileQueue {

	/** The sentinel: head.next is the first tile, head.previous the last. */
	private final Buffer head = new Buffer();

	TileQueue() {
		head.next = head;
		head.previous = head;
	}

	/**
	 * Adds tile at the end; a tile already queued moves to the end.
	 */
	final void push(int check, Tile tile) {
		// A tile still linked elsewhere is unlinked first, so pushing a queued tile moves it to
		// the end instead of linking it twice.
		if (tile.previous != null) {
			tile.unlink((byte) 0);
		}
		// Splice in before the sentinel: the old last tile and the sentinel both point at this
		// tile.
		tile.previous = head.previous;
		tile.next = head;
		tile.previous.next = tile;
		tile.next.previous = tile;
	}

	/**
	 * Removes and returns the first tile, or null when the queue is empty.
	 */
	final Buffer pop(int check) {
		Buffer first = head.next;
		if (first == head) {
			return null;
		}
		first.unlink((byte) 0);
		return first;
	}
}
