/**
 * Clears the loc caches around the building of a region.
 */
final class SceneCache {

	/**
	 * Empties the loc type cache and the loc model caches, so that a region is built from fresh
	 * definitions and the models of the previous region can be collected.
	 */
	static void clear(byte check) {
		// The base model cache may not exist yet, so it is drained only once set.
		DefinitionCache.locs.drainQueue(-1);
		if (LocCache.baseModels != null)
			LocCache.baseModels.drainQueue(-1);
		AnimationCache.animatedModels.drainQueue(-1);
		RenderUtil.rotatedModels.drainQueue(-1);
	}
}
