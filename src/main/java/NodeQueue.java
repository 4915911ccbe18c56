/**
 * A queue of nodes in use order, linked through their queue links (Buffer.previousInQueue and
 * nextInQueue): add puts a node at the most recent end, moving it there if it is already queued;
 * poll takes the least recent one.
 */
final class NodeQueue {

	/**
	 * The sentinel: its next link is the least recent node, its previous link the most recent.
	 */
	private final Buffer head = new Buffer();

	NodeQueue() {
		// An empty queue is the sentinel, linked to itself both ways.
		head.nextInQueue = head;
		head.previousInQueue = head;
	}

	final void add(Buffer node, byte check) {
		// A node that is already queued is unlinked first, so adding it moves it to the most
		// recent end.
		if (node.previousInQueue != null)
			node.reset((byte) 0);
		// The node goes in just before the sentinel, at the most recent end.
		node.previousInQueue = head.previousInQueue;
		node.nextInQueue = head;
		node.previousInQueue.nextInQueue = node;
		node.nextInQueue.previousInQueue = node;
	}

	/**
	 * Removes and returns the least recently added node, or null when the queue is empty.
	 */
	final Buffer poll(int check) {
		Buffer node = head.nextInQueue;
		// The sentinel's next link is the sentinel itself only when the queue is empty.
		if (node == head)
			return null;
		node.reset((byte) 0);
		return node;
	}
}
