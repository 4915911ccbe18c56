/** Draws the top-left action text over the game view or a fullscreen interface. */
final class OverlayRenderer {

	/**
	 * Draws the action a left click would run (and the count of more options) at the top left of
	 * the current drawing target, unless the menu is open.
	 */
	static final void draw(int mode) {
		StringNode text = FrameDrawer.actionText();
		// Nothing is drawn while the menu is open or when no action applies.
		if (MenuState.open || text == null)
			return;
		Fonts.bold.drawText(text, 4, 15, 0xffffff, true);
	}
}
