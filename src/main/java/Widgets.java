/**
 * A type cache that FileCache.clearQueues empties along with Hud.primaryQueue.
 */
final class Widgets {

	static PendingQueue secondaryQueue = new PendingQueue(64);
}
