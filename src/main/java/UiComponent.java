/**
 * Drawing of what lies over a fullscreen interface.
 */
final class UiComponent {

	static final void renderAll(int check) {
		throw new UnsupportedOperationException("issue 9: draw the open right-click menu or the hover tooltip over the fullscreen interface");
	}
}
