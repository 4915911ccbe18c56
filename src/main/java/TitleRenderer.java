/**
 * Draws the title screen once its assets are loaded.
 */
final class TitleRenderer {

	static final void draw(int check, boolean force) {
		throw new UnsupportedOperationException("issue 5: draw the title screen (background panels, logo, login box) once loaded");
	}
}
