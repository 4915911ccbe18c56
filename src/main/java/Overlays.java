/** Images of the game frame loaded at startup, and a type cache emptied at logout. */
final class Overlays {
	static IndexedSprite baseImage;
	/** The mirrored copy of the redstone image. */
	static IndexedSprite flippedCopy;
	/**
	 * Starts null; logging out empties it.
	 */
	static PendingQueue cache;
}
