/**
 * Draws the hint marker on the minimap: at the target when it is on the map, otherwise at the
 * map's edge, turned to point toward the target.
 */
final class MinimapMarker {

	/**
	 * The offset is in minimap pixels from the local player, x to the east and y to the north,
	 * as for MapGrid.drawDot.
	 */
	static final void drawArrow(byte check, int dx, Sprite sprite, int dy) {
		try {
			if (sprite == null)
				return;
			double[] screen = MapGrid.toScreen(dx, dy);
			double screenX = screen[0];
			double screenY = screen[1];
			double length = Math.sqrt(screenX * screenX + screenY * screenY);
			// Within 60 pixels the target is on the map, so it is drawn where it is.
			if (length <= 60.0d) {
				MapGrid.drawDot(check, dx, sprite, dy);
				return;
			}
			// The arrow sits 60 pixels from the centre (98, 80), on the line to the target. The
			// sprite points up when unturned; a turn is 65536 units.
			int edgeX = 98 + (int) (screenX * 60.0d / length);
			int edgeY = 80 + (int) (screenY * 60.0d / length);
			// Straight up gives 0; a target due right gives pi / 2, which is 16384, a quarter
			// turn. The mask wraps a negative angle, e.g. -16384 becomes 49152.
			int turn = (int) (Math.atan2(screenX, -screenY) * 32768.0d / Math.PI) & 0xffff;
			sprite.drawCentered(edgeX, edgeY, turn, 4096);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, "MinimapMarker.drawArrow(" + check + ',' + dx + ',' + (sprite != null ? "{...}" : "null") + ',' + dy + ')');
		}
	}
}
