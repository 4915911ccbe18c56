/**
 * Minimap markers, the sound effect queue's delays, the region keys and two small helpers.
 */
final class MapGrid {

	/**
	 * Ticks until each queued sound effect plays (parallel to the other sound queue arrays; 50
	 * entries). A negative value plays the sound; below -10 the entry is dropped.
	 */
	static int[] fadeLevel = new int[50];

	/**
	 * The four XTEA keys of each region's scenery file, in the order of MapIndex.regionIds.
	 */
	static int[][] regionKeys;

	/**
	 * Draws a sprite on the minimap at an offset in minimap pixels from the local player (x to the
	 * east, y to the north). The offset turns with the minimap and is scaled by its zoom; sprites
	 * that fall outside the round map are not drawn.
	 */
	static final void drawDot(int check, int dx, Sprite sprite, int dy) {
		try {
			if (sprite == null)
				return;
			// The offsets are truncated toward zero, not rounded, when cast to int below.
			double[] screen = toScreen(dx, dy);
			int screenX = (int) screen[0];
			int screenY = (int) screen[1];
			// 73 is half of the 146-pixel map width. Squared distances skip a square root; dots
			// farther out lie off the round map.
			if (screenX * screenX + screenY * screenY > 73 * 73)
				return;
			// (98, 80) is the centre of the 146 x 151 map drawn at (25, 5).
			sprite.drawSprite(98 + screenX - sprite.fullWidth / 2, 80 + screenY - sprite.fullHeight / 2);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, "MapGrid.drawDot(" + check + ',' + dx + ',' + (sprite != null ? "{...}" : "null") + ',' + dy + ')');
		}
	}

	/**
	 * The offset (dx east, dy north, in minimap pixels from the local player) as it shows on the
	 * minimap: turned with it and scaled by its zoom, x to the right and y down from the centre.
	 */
	static final double[] toScreen(int dx, int dy) {
		// The mask wraps the sum into one turn, e.g. 2000 + 100 = 2100 becomes 52.
		int angle = BufferPool.yawOffset + MinimapState.yaw & 2047;
		// Zoom 256 is scale 1, since offsets are multiplied by 256 / zoom. A pendingCount of 256
		// gives 512, which halves every offset.
		int zoom = FileCache.pendingCount + 256;
		// The minimap is drawn with the same angle in Sprite.drawWave (2048 steps a turn).
		double radians = angle / 326.11d;
		double sin = Math.sin(radians);
		double cos = Math.cos(radians);
		// Minimap image y grows to the south, so the north offset is negated first.
		return new double[] { (dx * cos + dy * sin) * 256.0d / zoom, (dx * sin - dy * cos) * 256.0d / zoom };
	}

	/**
	 * The component that holds the given one, by its parent id, or null for a top-level
	 * component.
	 */
	static final NpcDefinition findNpc(NpcDefinition component, int check) {
		try {
			// -1 marks a component with no parent.
			if (component.groupId == -1)
				return null;
			return EntityRegistry.lookup((byte) -38, component.groupId);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, "MapGrid.findNpc(" + (component != null ? "{...}" : "null") + ',' + check + ')');
		}
	}

	/**
	 * The value as decimal text.
	 */
	static final StringNode stringForIndex(int value, int check) {
		try {
			return TextFactory.create(check, Integer.toString(value));
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, "MapGrid.stringForIndex(" + value + ',' + check + ')');
		}
	}
}
