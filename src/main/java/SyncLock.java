/**
 * A lock object shared by threads.
 */
final class SyncLock {
	/**
	 * Guards the start of the disk worker.
	 */
	static final Object monitor = new Object();
}
