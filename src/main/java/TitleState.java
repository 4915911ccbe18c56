/**
 * The title screen's game state (10): its tick, and its frame, which state 20 (logging in) also
 * draws.
 */
final class TitleState {

	/** The binary archive (10) that holds title.jpg; set by the loading stage that opens it. */
	static Archive binaryArchive;

	/**
	 * Samples the mouse and handles the title screen's clicks and keys (IntHashMap.handleInput).
	 */
	static final void tick() {
		// Sample the mouse first, so handleInput acts on this tick's position.
		ClientStateHandler.saveState(false);
		IntHashMap.handleInput(1);
	}

	/**
	 * Loads the title art once (sprites from ByteReader.archive, the background from the binary
	 * archive), then draws the title screen.
	 */
	static final void draw() {
		// The art loads only once; later frames go straight to drawing.
		if (!TitleScreen.loaded)
			NpcDefinition.loadResources(ByteReader.archive, PendingQueue.gameCanvas, binaryArchive, (byte) 100);
		TitleRenderer.draw(0, false);
	}
}
