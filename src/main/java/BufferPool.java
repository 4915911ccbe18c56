/**
 * A first-in first-out queue of nodes (Buffer), kept as a ring through a sentinel. The disk worker
 * and the input queue hand requests between threads with it, under a lock on the queue.
 */
final class BufferPool {
	private final Buffer sentinel = new Buffer();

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
}
