/**
 * A cache that StringNode.flushOutput empties, and packet and menu statics.
 */
final class Archive2 {
	/**
	 * Cache that StringNode.flushOutput empties.
	 */
	static PendingQueue outStream = new PendingQueue(64);

	static int mode;

	static int targetType;

	static int useCount;
}
