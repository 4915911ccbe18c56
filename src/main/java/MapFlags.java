/**
 * Texts and a sprite name used by the menus and the game frame.
 */
final class MapFlags {

	/**
	 * Name of the second base image of the game frame in the sprite archive.
	 */
	static StringNode baseName = TextFactory.create(-31, "backbase2");

	/**
	 * The drop option: an item's default fifth inventory action, and the entry added when an
	 * item has no fifth action.
	 */
	static StringNode defaultAction = TextFactory.create(42, "Drop");

	/**
	 * Colour prefix of a spell name: in a spell component's menu entry and in the selected
	 * spell's name.
	 */
	static StringNode examineLabel = TextFactory.create(29, "@gre@");

	/**
	 * One step of the cache reset at logout (MenuOptions.resetAllCaches): empties the cache this
	 * step owns.
	 */
	static final void release(byte check) {
		// Only this cache is null-checked, so the reset can run before it exists; the next two
		// caches are drained without a check.
		if (SpotAnimations.cache != null)
			SpotAnimations.cache.drainQueue(-1);
		SpotAnimation.models.drainQueue(-1);
		AnimationSet.frameCache.drainQueue(-1);
	}
}
