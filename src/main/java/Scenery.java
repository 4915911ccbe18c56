/**
 * Holder of the scenery model cache.
 */
final class Scenery {
	/**
	 * Loc models by cache key; dropped when the game unloads.
	 */
	static PendingQueue cache = new PendingQueue(50);
}
