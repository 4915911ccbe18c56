/**
 * Audio conversion settings.
 */
final class AudioConfig {
	/**
	 * Converts effects from 22050 Hz to the output rate; null until the audio output starts.
	 */
	static AudioResampler resampler;
}
