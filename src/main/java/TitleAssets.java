/**
 * Title screen assets: the name of the rune sprites of the flames and the saved right panel.
 */
final class TitleAssets {

	/** Name of the sprite group the flames' runes come from. */
	static StringNode assetId = FileBuffer.runesKey;
	/** The right title panel's background (128 x 265), which the flames are drawn over. */
	static Sprite rightCopy;
}
