/**
 * Overlay rotation of each tile, as the terrain decoder reads it.
 */
final class TileOverlays {

	/** Counts the inventory item options added to the menu. */
	static int inventoryOptionCount;
	/** Overlay rotation (0-3) of each tile, [plane][x][y]. */
	static byte[][][] overlayIds = new byte[4][104][104];
}
