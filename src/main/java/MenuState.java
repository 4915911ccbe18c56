/**
 * Whether the right-click menu is open, and the reset that follows a brightness change.
 */
final class MenuState {

	/**
	 * True while the menu is shown.
	 */
	static boolean open;

	/**
	 * Drops the cached item icons, which were drawn with the old brightness.
	 */
	static final void invalidate(int check) {
		// Every cached icon is dropped, not only those on screen.
		SpriteLoader.icons.clear();
	}
}
