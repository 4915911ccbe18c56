/**
 * Per-tile values of the loaded area that region building uses.
 */
final class TileSettings {

	/** Counts the close-option menu entries added. */
	static int count;
	/** Per-tile value, [plane][x][y]; a region without terrain gets 127 on plane 0. */
	static byte[][][] values = new byte[4][104][104];
}
