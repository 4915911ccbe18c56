/**
 * Draws things of the game screen over the 3D scene.
 */
final class GameUi {

	/**
	 * Draws, over the rendered scene, the actors' overhead texts, hit marks and health bars.
	 */
	static final void drawOverheads(int check) {
		throw new UnsupportedOperationException("issue 8: draw the actors' overhead chat, hit marks, health bars and head icons over the scene");
	}
}
