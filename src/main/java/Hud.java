/**
 * Texts of the friend and ignore list menus.
 */
final class Hud {

	/**
	 * Colour tag put before a name in a menu entry; the menu actions find the name five characters
	 * after it.
	 */
	static StringNode messagePrefix = TextStrings.colourTag;

	/**
	 * A cache emptied by FileCache.clearQueues.
	 */
	static PendingQueue primaryQueue = new PendingQueue(64);
}
