/**
 * Chat-area interface, minimap arrays and images of the game frame.
 */
final class InputBuffer {

	/**
	 * Interface shown over the chat area, -1 for none.
	 */
	static int dialogInterfaceId = -1;

	/**
	 * First argument of the position report sent in low detail when the plane changes.
	 */
	static int inputX;

	/**
	 * Width of the minimap's visible part on each of its 151 rows.
	 */
	static int[] minimapRowWidth;

	/**
	 * Minimap marker sprites: 0 the destination flag, 1 the hint arrow.
	 */
	static Sprite[] markers;

	/**
	 * The second redstone tab-highlight image, unflipped.
	 */
	static IndexedSprite redstoneImage;

	/**
	 * Handles the zone-update packet whose opcode is in Skeleton.packetType (scenery, ground items,
	 * projectiles, graphics and sounds in the current 8x8 zone).
	 */
	static final void handleRegionPacket(boolean check) {
		throw new UnsupportedOperationException("issue 12: decode the zone-update packet in Skeleton.packetType and apply it to the zone at Cursor.chunkX, TileData.chunkY");
	}
}
