/**
 * A first-in first-out queue of nodes (Buffer), kept as a ring through a sentinel; it can be
 * walked (first, next) and emptied. The disk worker and the input queue hand requests between
 * threads with it, under a lock on the queue.
 */
class BufferPool {
	/**
	 * The sentinel closes the ring. An empty queue points at itself, so add needs no empty case.
	 */
	private final Buffer sentinel = new Buffer();

	/**
	 * The node that next(boolean) returns.
	 */
	private Buffer cursor;

	/**
	 * Requests the disk worker has finished, waiting for the client thread.
	 */
	static BufferPool writeQueue = new BufferPool();
	static int yawOffset;

	BufferPool() {
		sentinel.next = sentinel;
		sentinel.previous = sentinel;
	}

	/**
	 * Appends node at the tail, taking it out of any list it was in.
	 */
	final void add(int check, Buffer node) {
		if (node.previous != null)
			node.unlink((byte) -28);
		node.previous = sentinel.previous;
		node.next = sentinel;
		node.previous.next = node;
		node.next.previous = node;
	}

	final void putNext(int check, Buffer node) {
		add(check, node);
	}

	/**
	 * Walks the queue without changing it: the node after node, the head when node is null; null
	 * at the end.
	 */
	final Buffer following(Buffer node) {
		// following keeps no cursor, so it can walk the queue while a first and next walk is
		// running.
		Buffer next = node == null ? sentinel.next : node.next;
		return next == sentinel ? null : next;
	}

	/**
	 * Removes and returns the head, or null when the queue is empty.
	 */
	final Buffer takeNext(int check) {
		Buffer node = sentinel.next;
		if (node == sentinel)
			return null;
		node.unlink((byte) -28);
		return node;
	}

	final Buffer take(int check) {
		return takeNext(check);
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
		// The cursor already holds the following node, so the caller may unlink the returned one
		// without ending the walk.
		cursor = node.next;
		return node;
	}

	/**
	 * The node after the one the walk returned last, or null at the end of the list.
	 */
	final Buffer next(boolean check) {
		Buffer node = cursor;
		// Reaching the sentinel clears the cursor, so further calls keep returning null.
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
			// Takes the head each time instead of walking, since unlinking clears the node's next
			// link.
			Buffer node = sentinel.next;
			if (node == sentinel)
				break;
			node.unlink((byte) -28);
		}
		// Ends any walk in progress.
		cursor = null;
	}
}
