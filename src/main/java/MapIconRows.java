/**
 * Tile y of each minimap function icon in the region (parallel to MapIconLayout.iconX).
 */
final class MapIconRows {

	/**
	 * Same 1000 slots; one index names the same icon in all three arrays.
	 */
	static int[] iconY = new int[1000];
}
