/**
 * The cache of unposed animated-scenery models, by model key.
 */
final class AnimationCache {
	static PendingQueue animatedModels = new PendingQueue(30);
}
