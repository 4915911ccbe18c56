/**
 * Art of the side panel frame.
 */
final class Stones {
	/**
	 * The stone background of the side tabs; a flipped copy of it is kept as well.
	 */
	static IndexedSprite stoneImage;
}
