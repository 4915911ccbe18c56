/**
 * Caches emptied when a region loads.
 */
final class SceneCaches {
	/**
	 * Models by cache key.
	 */
	static PendingQueue modelCache = new PendingQueue(50);
}
