/**
 * Tile x of each minimap function icon in the region (parallel to MapIconRows.iconY and
 * MapIconSprites.iconSprites).
 */
final class MapIconLayout {

	/**
	 * Fixed at 1000 slots; a region can list no more icons than that.
	 */
	static int[] iconX = new int[1000];
}
