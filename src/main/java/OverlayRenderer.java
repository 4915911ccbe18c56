/** Draws what lies over a fullscreen interface after its layers, when no menu is open (issue 9). */
final class OverlayRenderer {
	static final void draw(int mode) {
		throw new UnsupportedOperationException("issue 9: draw the top-left action text (first menu entry and the count of more options) or the tooltip box of the hovered component over the fullscreen interface");
	}
}
