/**
 * The sample pump: each read of the output stream fills its buffer from the sound being played.
 */
final class SampleProducer {

	/**
	 * What is mixed into the output; null plays silence.
	 */
	static SoundSource source;

	/**
	 * Clears the first count samples of buffer and mixes the source into them.
	 */
	static final void fillSamples(int[] buffer, int count) {
		for (int i = 0; i < count; i++) {
			// Silence is written first, so a null source leaves zeros.
			buffer[i] = 0;
		}
		// The source is read once, so a source swapped during the mix is not used halfway.
		SoundSource playing = source;
		if (playing != null) {
			playing.mixSamples(buffer, 0, count);
		}
	}
}
