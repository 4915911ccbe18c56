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
		throw new UnsupportedOperationException(
				"issue 8: clear the item icon sprite cache so icons are drawn again with the new brightness");
	}
}
