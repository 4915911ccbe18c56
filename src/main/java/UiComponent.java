/**
 * Drawing of what lies over a fullscreen interface.
 */
final class UiComponent {

	/**
	 * Draws the open right-click menu over the fullscreen interface, if one is open.
	 */
	static final void renderAll(int check) {
		// With no menu open, nothing is drawn over the interface.
		if (MenuState.open)
			FrameDrawer.drawFrame((byte) 123);
	}
}
