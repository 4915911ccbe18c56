/**
 * The cache of loc (scenery) models as read from the model archive.
 */
final class LocCache {

	/**
	 * Unchanged loc models by model id.
	 */
	static PendingQueue baseModels = new PendingQueue(500);
}
