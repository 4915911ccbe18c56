/**
 * Sprites of the game frame.
 */
final class Sprites {
	/**
	 * Background of the top sidebar tab strip.
	 */
	static IndexedSprite baseImage;
	/**
	 * Cache of decoded sprites; dropped when the game unloads.
	 */
	static PendingQueue cache = new PendingQueue(64);
}
