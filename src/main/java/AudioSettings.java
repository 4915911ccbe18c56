/**
 * The effects volume (0 to 127), set by the settings menu.
 */
final class AudioSettings {
	/**
	 * Starts at full volume, the top of the 0 to 127 range.
	 */
	static int effectsVolume = 127;
}
