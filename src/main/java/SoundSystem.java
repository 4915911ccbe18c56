/**
 * The output device's settings.
 */
final class SoundSystem {

	/**
	 * Samples a second that the mixer produces.
	 */
	static int sampleRate = 22050;
}
