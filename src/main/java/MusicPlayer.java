/**
 * The music volume (client setting type 3): 255, 192, 128, 64 or 0 for off.
 */
final class MusicPlayer {

	/**
	 * Starts at 255, full volume; 0 turns the music off.
	 */
	static int volume = 255;
}
