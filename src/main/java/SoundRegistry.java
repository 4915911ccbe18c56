/**
 * Holds the y offsets of the sprites of the sprite group that was decoded last.
 */
final class SoundRegistry {

	/**
	 * Y offsets of the sprites (second block of the group header).
	 */
	static int[] spriteOffsetY;
}
