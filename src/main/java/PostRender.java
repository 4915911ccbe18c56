/** Finishes a frame of the game view. */
final class PostRender {
	/**
	 * Draws the system update countdown, if one is announced, into the game view, then copies the
	 * 512 x 334 view onto the canvas at (4, 4).
	 */
	static final void finish(boolean unused) {
		if (Renderable.systemUpdateTimer != 0 && Fonts.primary != null) {
			// The timer counts client ticks of 20 ms, so 50 make a second.
			int seconds = Renderable.systemUpdateTimer / 50;
			// Example: a timer of 4530 gives 90 seconds, shown as 1:30.
			int minutes = seconds / 60;
			seconds %= 60;
			// A leading zero keeps two digits for seconds: 65 seconds reads 1:05.
			String text = "System update in: " + minutes + (seconds < 10 ? ":0" : ":") + seconds;
			Fonts.primary.drawText(TextFactory.create(0, text), 4, 329, 0xffff00, true);
		}
		GameInput.drawGameView();
		MembershipPanel.paintFrame(false);
	}
}
