/**
 * The tile settings of the loaded region.
 */
final class SceneFlags {
	/**
	 * Tile settings byte per plane and tile (104x104): bit 1 blocks, bit 2 raises the tile to the
	 * plane above (bridges), bit 8 and 16 hide roofs and walls from the minimap.
	 */
	static byte[][][] tileFlags = new byte[4][104][104];
}
