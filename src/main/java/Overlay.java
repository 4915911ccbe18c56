/**
 * In the scene: a wall decoration on a tile, placed at its tile centre plus an offset, drawn on the
 * wall sides its flags name. As a static: the marker that menu option 55 moves.
 */
final class Overlay {
	/** The marker that menu option 55 places; only its position is used. */
	static Overlay marker = new Overlay();
	/** The object's uid. */
	int tag;
	/** The loc's configuration byte (type and rotation). */
	int extra;
	/** Scene position: x and z on the ground plane, y the height. */
	int posX;
	int posY;
	int posZ;
	Renderable renderable;
	/** Wall side bits; 0x100 and 0x200 select the two diagonal halves. */
	int flags;
	/** Angle in 2048ths of a turn. */
	int orientation;

	/** Moves the marker to screen position (x, y) and asks the next scene draw for its tile. */
	final void moveTo(int x, int y) {
		// The screen position goes into the scene fields; posZ keeps its old value.
		posX = x;
		posY = y;
		pending = true;
	}

	/** Set by moveTo until the scene is asked for the tile under the marker. */
	boolean pending;

	/**
	 * Draws the click cross (Cache.crossState 1 yellow for a walk, 2 red for an action) at the
	 * last click, relative to the game view; it shrinks over its 4 frames
	 * (StreamLoader.initialized counts 0 to 400).
	 */
	static final void drawCursorMarker(byte mode) {
		if (Cache.crossState == 0)
			return;
		int colour = Cache.crossState == 1 ? 0xffff00 : 0xff0000;
		// The half-size of the cross shrinks by one per 100: 6 at 0, 2 at 400.
		int half = 6 - StreamLoader.initialized / 100;
		// The offset of 4 matches the game view's place on the canvas at (4, 4).
		int x = Scheduler.clickX - 4;
		int y = DefinitionCache.clickY - 4;
		// The two diagonals cross at the click point and form an X.
		Raster2.drawLine(x - half, y - half, x + half, y + half, colour);
		Raster2.drawLine(x - half, y + half, x + half, y - half, colour);
	}
}
