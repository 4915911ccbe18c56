/**
 * A node that holds a string (the entries of the interned-string table), and music and interface statics.
 */
final class CacheNode extends Buffer {
	StringNode text;

	/**
	 * Ticks (in steps of 20) before the current song restarts after a jingle; 0 when none waits.
	 */
	static int retryDelay;

	/**
	 * The interface whose component is the selected spell or use target, or -1.
	 */
	static int activeId = -1;

	/**
	 * Empties the cache of posed NPC models (one of the caches resetAllCaches empties).
	 */
	static final void release(boolean check) {
		AnimationSet.cachedModels.drainQueue(-1);
	}
}
