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
		throw new UnsupportedOperationException("issue 9: first step of the menu rebuild, before the hover tests");
	}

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
