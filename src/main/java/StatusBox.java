/**
 * Draws a one-line status message ("Loading - please wait") in a box in the middle of the game
 * viewport.
 */
final class StatusBox {

	/**
	 * Draws the box with the text into the viewport buffer; when paint is set the viewport is
	 * copied to the canvas at once.
	 */
	static void show(boolean paint, byte check, StringNode text, BitmapFont font) {
		MenuArea.gameView.makeTarget(55);
		int width = font.measureText(text) + 8;
		int height = 22;
		// The viewport buffer is 512 x 334.
		int x = 256 - width / 2;
		int y = 167 - height / 2;
		Raster2.fillRect(x, y, width, height, 0);
		Raster2.drawRect(x, y, width, height, 0xffffff);
		font.drawCentered(text, 256, y + 15, 0xffffff, true);
		if (paint)
			MembershipPanel.paintFrame(false);
	}
}
