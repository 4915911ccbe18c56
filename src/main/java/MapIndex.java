/**
 * The regions of the loaded map: each entry is regionX << 8 | regionY.
 */
final class MapIndex {

	/**
	 * Region (50, 50) is 50 << 8 | 50 = 12850. MapGrid.regionKeys follows this order.
	 */
	static int[] regionIds;
}
