/**
 * Redraw flags of the screen areas, the minimap dot sprites and other shared values.
 */
final class Flags {

	/** Set when the side panel (tab area) must be redrawn. */
	static boolean redrawSidebar = false;

	/** Set when the tab area's selection state changed (item or spell selection). */
	static boolean redraw = false;

	/** Set when the tab icons strip must be redrawn. */
	static boolean redrawRequested = false;

	/** Run energy in percent, sent by the server. */
	static int sidebarPercent = 0;

	/** Minimap dots: 0 item, 1 NPC, 2 player, 3 friend, 4 team mate. */
	static Sprite[] mapDots;

	/** Characters that may be typed into the login fields. */
	static StringNode allowedChars = TextFactory.create(0,
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\"$%^&*()-_=+[{]};:'@#~,<.>/?\\| ");

	/**
	 * Empties the cache this class stands for when the game state is flushed at logout.
	 */
	static final void release(byte mode) {
		// The null check lets release run before the cache exists.
		if (Npcs.cache != null)
			Npcs.cache.drainQueue(-1);
	}
}
