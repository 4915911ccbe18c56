/**
 * Holds the sprite heights of the sprite group that was decoded last (the fourth block of the
 * group header; the decoder calls them widths).
 */
final class SpriteCache {

	/**
	 * One entry per sprite of the last decoded group.
	 */
	static int[] spriteWidths;
}
