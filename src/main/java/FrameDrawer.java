/**
 * Draws the open right-click menu over a full-screen interface.
 */
final class FrameDrawer {

	/**
	 * Draws the open menu: its box, the "Choose Option" title and the entries, the hovered one
	 * highlighted.
	 */
	static final void drawFrame(byte mode) {
		throw new UnsupportedOperationException("issue 9: draw the open right-click menu (box, title, entries, hovered entry highlighted)");
	}
}
