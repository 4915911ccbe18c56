/**
 * Holds the animation frame cache, emptied with the other caches.
 */
final class FrameStore {

	/**
	 * Decoded animation frame sets by id.
	 */
	static PendingQueue cache = new PendingQueue(100);
}
