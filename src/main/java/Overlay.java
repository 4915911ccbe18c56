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

	/** Moves the marker to screen position (x, y). */
	final void moveTo(int x, int y) {
		posX = x;
		posY = y;
	}

	/** Draws the click cross at the marker (issue 9). */
	static final void drawCursorMarker(byte mode) {
		throw new UnsupportedOperationException("issue 9: draw the yellow or red click cross at the last click position, animating over its 4 frames, or nothing when no click is showing");
	}
}
