/**
 * Draws the open right-click menu.
 */
final class FrameDrawer {

	/** The separator before the count of more options. */
	static StringNode moreSeparator = TextFactory.create(0, "@whi@ / ");

	/**
	 * Draws the open menu into its area's view, the current drawing target (MenuContext.menuArea:
	 * 0 the game view at 4, 4, 1 the tab area at 553, 205, 2 the chat area at 17, 357, 3 the
	 * whole canvas): its box, the "Choose Option" title and the entries, the last entry at the
	 * top, the one under the mouse in yellow.
	 */
	static final void drawFrame(byte mode) {
		if (!MenuState.open)
			return;
		int area = MenuContext.menuArea;
		// The menu is drawn in the area's own coordinates, so the mouse is shifted by the same
		// offset below.
		int left = area == 0 ? 4 : area == 1 ? 553 : area == 2 ? 17 : 0;
		int top = area == 0 ? 4 : area == 1 ? 205 : area == 2 ? 357 : 0;
		int x = TextureLoader.menuX;
		int y = PendingQueue.menuY;
		int width = TitleScreen.menuWidth;
		int height = MenuArea.menuHeight;
		Raster2.fillRect(x, y, width, height, 0x5d5447);
		Raster2.fillRect(x + 1, y + 1, width - 2, 16, 0);
		Raster2.drawRect(x + 1, y + 18, width - 2, height - 19, 0);
		Fonts.bold.drawText(FileCache.optionLabel, x + 3, y + 14, 0x5d5447, false);
		int mouseX = TextFactory.mouseX - left;
		int mouseY = EntityRegistry.mouseY - top;
		for (int i = 0; i < Drawing.menuSize; i++) {
			// Rows are 15 pixels apart, and entry 0 is at the bottom. Example: with 3 entries,
			// entry 2 is at y + 31 and entry 0 at y + 61.
			int rowY = y + 31 + 15 * (Drawing.menuSize - 1 - i);
			int colour = 0xffffff;
			// The hover band runs from 13 pixels above to 3 below the baseline, edges excluded.
			if (mouseX > x && mouseX < x + width && mouseY > rowY - 13 && mouseY < rowY + 3)
				colour = 0xffff00;
			Fonts.bold.drawText(Lookup.menuTexts[i], x + 3, rowY, colour, true);
		}
	}

	/**
	 * The text of the top-left action line: the entry a left click runs, and how many more the
	 * menu holds; null when the menu holds only "Cancel".
	 */
	static final StringNode actionText() {
		// With fewer than 2 entries, the menu holds only "Cancel".
		if (Drawing.menuSize < 2)
			return null;
		StringNode text = Lookup.menuTexts[Drawing.menuSize - 1];
		// The count leaves out the shown entry and "Cancel". Example: 5 entries show "/ 3".
		if (Drawing.menuSize > 2)
			text = Cache.concat(new StringNode[] { text, moreSeparator,
					EntityRegistry.intToString(Drawing.menuSize - 2, 10, true, 0), MenuOptions.labelMoreOptions }, true);
		return text;
	}
}
