/**
 * Client settings and the state shared by the sprite decoder.
 */
final class ClientSettings {

	/** Volume of the area sounds, 0 (off) to 127. */
	static int ambientVolume = 127;

	/** Number of sprites in the sprite group decoded last. */
	static int spriteCount;

	/** Highlight drawn behind the selected top-right tabs. */
	static IndexedSprite topRightTabHighlight;
}
