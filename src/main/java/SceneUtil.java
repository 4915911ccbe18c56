/**
 * Sound and minimap helpers of the zone updates.
 */
final class SceneUtil {
	/**
	 * Queues a sound effect. position is 0 for a sound without position, else x << 16 | y << 8 |
	 * radius (in tiles); loops is the play count; delay is in ticks.
	 */
	static void playSound(int soundId, int position, int loops, int delay) {
		// At most 50 sounds wait at once; sounds past that, and sounds played zero times, are
		// dropped.
		if (SceneLocRenderer.phase >= 50 || loops == 0) {
			return;
		}
		// phase is the queue length; the five arrays share this slot index.
		int slot = SceneLocRenderer.phase;
		TitleScreen.slots[slot] = soundId;
		HuffmanCodec.pendingList[slot] = loops;
		MapGrid.fadeLevel[slot] = delay;
		ResourceTables.cacheSlots[slot] = null;
		Renderable.renderData[slot] = position;
		SceneLocRenderer.phase++;
	}

	/**
	 * Draws the wall of tile (x, y) on plane into the minimap image (the current raster target,
	 * 512 wide, tile (x, y) at 48 + 4x, 460 - 4y): a line of 4 pixels along the wall's side, two
	 * lines for a corner wall, one pixel for a pillar. Walls with options (doors) are drawn in
	 * doorColor, the others in wallColor.
	 */
	static void drawMinimapWall(int plane, int y, int doorColor, int check, int wallColor, int x) {
		int uid = Camera.scene.getWallTypeId(plane, x, y);
		// Zero means the tile has no wall on this plane.
		if (uid == 0)
			return;
		int config = Camera.scene.getWallFlags(plane, x, y, uid);
		// The low five bits hold the loc type, and bits 6 and 7 hold the rotation.
		int type = config & 0x1f;
		int rotation = config >> 6 & 3;
		// A non-interactive loc has the uid's sign bit set (SceneLocRenderer.placeLoc).
		int color = uid > 0 ? doorColor : wallColor;
		int[] pixels = Raster2.pixels;
		// Example: tile (0, 0) starts at 48 + 460 * 512 = 235568, the top left pixel of its 4 x 4
		// square.
		int corner = 48 + x * 4 + (460 - y * 4) * 512;
		// Type 2 also draws the next side, and & 3 wraps side 4 back to 0. Other types draw
		// nothing.
		if (type == 0 || type == 2) {
			// Rotation 0 is the west side, then north, east and south.
			for (int side = rotation; side <= (type == 2 ? rotation + 1 : rotation); side++)
				drawSide(pixels, corner, side & 3, color);
		} else if (type == 3) {
			// A pillar in the corner between the sides of rotation and rotation + 1.
			int[] offsets = { 0, 3, 3 + 3 * 512, 3 * 512 };
			// Top left, top right, bottom right and bottom left, by rotation.
			pixels[corner + offsets[rotation]] = color;
		}
	}

	private static void drawSide(int[] pixels, int corner, int side, int color) {
		for (int i = 0; i < 4; i++) {
			// Side 0 is the left column, 1 the top row, 2 the right column and 3 the bottom row.
			int offset = side == 0 ? i * 512 : side == 1 ? i : side == 2 ? 3 + i * 512 : 3 * 512 + i;
			pixels[corner + offset] = color;
		}
	}
}
