/**
 * Menu setup of the main area, and starting and stopping the music.
 */
final class Setup {
	/**
	 * Name of the logo sprite of the title screen.
	 */
	static StringNode titleId = TextFactory.create(0, "logo");

	/**
	 * First step of a menu rebuild, after the cancel entry is set and before the hover tests of
	 * the viewport, sidebar and chat areas.
	 */
	static void prepareMenu(int check) {
		// Private messages are drawn over the game view only when private chat is split, so only
		// then do they get menu entries.
		if (!ChatBox.splitPrivateChat())
			return;
		// Received private messages (types 3 and 7) are drawn over the game view, newest at the
		// bottom (baseline 329 relative to the view, 13 pixels a line, at most 5 lines).
		int line = 0;
		// Scans the 100 message slots from index 0; at most five matching lines get hover tests.
		for (int i = 0; i < 100 && line < 5; i++) {
			StringNode text = BufferAllocator.messageTexts[i];
			int type = BufferAllocator.messageTypes[i];
			if (text == null || type != 3 && type != 7)
				continue;
			int baseline = 329 - line++ * 13;
			int y = EntityRegistry.mouseY - 4;
			if (TextFactory.mouseX > 4 && y > baseline - 10 && y <= baseline + 3) {
				StringNode name = Cache.concat(new StringNode[] { Hud.messagePrefix, BufferAllocator.messageNames[i] }, true);
				Drawing.drawMenuEntry(0, 0, name, addIgnoreText, 0, 37, -30801);
				Drawing.drawMenuEntry(0, 0, name, TitleScreen.selectedText, 0, 32, -30801);
			}
		}
	}

	/** The option that adds a name to the ignore list. */
	static StringNode addIgnoreText = TextFactory.create(0, "Add ignore");

	/**
	 * Stops the music (a null song only stops what is playing).
	 */
	static void reset(int check, int fade) {
		ObjectDefinition.writeBuffer(null, false, 0, 100);
	}

	/**
	 * Starts the song (group songId of the music archive) at the given volume, repeated until it
	 * is stopped.
	 */
	static void play(int unused, int songId, int fade, boolean loop, StringNode key, Archive archive, int check, int volume) {
		MidiPlayer.play(false, archive, songId, 0, volume, true, 0);
	}
}
