/**
 * Draws the title screen once its assets are loaded.
 */
final class TitleRenderer {

	/**
	 * Draws the login box (or, in states 0 and 5, the loading bar) with the bold font and the
	 * flames onto the canvas; force repaints the other title panels as well.
	 */
	static final void draw(int check, boolean force) {
		// Without the bold font nothing can be drawn, so the frame is skipped.
		if (Fonts.bold == null)
			return;
		if (force)
			SceneState.running = true;
		TitleScreen.drawScreen(100, Fonts.bold, Fonts.primary);
	}
}
