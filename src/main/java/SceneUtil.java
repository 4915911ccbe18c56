/**
 * Sound and minimap helpers of the zone updates.
 */
final class SceneUtil {
	/**
	 * Queues a sound effect. position is 0 for a sound without position, else x << 16 | y << 8 |
	 * radius (in tiles); loops is the play count; delay is in ticks.
	 */
	static void playSound(int soundId, int position, int loops, int delay) {
		if (SceneLocRenderer.phase >= 50 || loops == 0) {
			return;
		}
		int slot = SceneLocRenderer.phase;
		TitleScreen.slots[slot] = soundId;
		HuffmanCodec.pendingList[slot] = loops;
		MapGrid.fadeLevel[slot] = delay;
		ResourceTables.cacheSlots[slot] = null;
		Renderable.renderData[slot] = position;
		SceneLocRenderer.phase++;
	}

	/**
	 * Draws the wall of one tile into the minimap image.
	 */
	static void drawMinimapWall(int plane, int y, int color, int check, int uid, int x) {
		throw new UnsupportedOperationException("issue 7: draw the wall of tile (x, y) into the minimap image");
	}
}
