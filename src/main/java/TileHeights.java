/**
 * The height of each tile corner of the loaded area, [plane][x][y]; x and y go to 104 inclusive.
 * Allocated once; the scene keeps the same reference.
 */
final class TileHeights {

	/**
	 * 105 per axis: 104 tiles have 105 corners, the last at index 104.
	 */
	static int[][][] values = new int[4][105][105];
}
