/** The cache of loc models built without animation. */
final class RenderUtil {
	/**
	 * Created when the class loads and shared by every lookup of loc models.
	 */
	static PendingQueue rotatedModels = new PendingQueue(40);
}
