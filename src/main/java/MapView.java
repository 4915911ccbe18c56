/**
 * The minimap frame's images.
 */
final class MapView {

	/**
	 * The stone under the minimap, flipped vertically.
	 */
	static IndexedSprite flippedStone;

	/**
	 * The minimap's back image; its blank (0) pixels mark where the map shows through.
	 */
	static IndexedSprite mapBackImage;

	/**
	 * The frame buffer the minimap is drawn into.
	 */
	static BaseSprite minimapView;
}
