/**
 * Sprites of the game frame loaded with the other frame images.
 */
final class MenuData {

	/**
	 * The indexed sprites of the group named ByteReader.fontName.
	 */
	static IndexedSprite[] font;
}
