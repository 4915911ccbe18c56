/**
 * The sprite of each minimap function icon in the region (parallel to MapIconLayout.iconX).
 */
final class MapIconSprites {

	/**
	 * Index i pairs with iconX[i] and iconY[i]; 1000 slots like them.
	 */
	static Sprite[] iconSprites = new Sprite[1000];
}
