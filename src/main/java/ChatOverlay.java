/**
 * Draws the overhead text effects (chat above heads, hit splats) of the 3D view.
 */
final class ChatOverlay {

	/**
	 * Draws the overhead chat and effects collected during the scene pass.
	 */
	static final void drawTextEffects(int mode) {
		throw new UnsupportedOperationException("issue 10: draw overhead chat text and its effects for the visible actors");
	}
}
