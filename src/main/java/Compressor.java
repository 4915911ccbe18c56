/**
 * Holder of one of the type caches emptied by MenuOptions.resetAllCaches.
 */
final class Compressor {

	/**
	 * Sized 64, the same as the other type caches built this way.
	 */
	static PendingQueue cache = new PendingQueue(64);
}
