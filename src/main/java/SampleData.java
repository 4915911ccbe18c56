/**
 * Signed 8-bit mono samples at a sample rate, with a loop range in samples.
 */
final class SampleData extends Buffer {

	byte[] samples;
	int sampleRate;
	int loopStart;
	int loopEnd;
	boolean pingPong;

	SampleData(int sampleRate, byte[] samples, int loopStart, int loopEnd) {
		this.sampleRate = sampleRate;
		this.samples = samples;
		this.loopStart = loopStart;
		this.loopEnd = loopEnd;
	}

	/**
	 * Returns these samples converted to the resampler's output rate, loop range included; the
	 * samples themselves when there is no resampler yet.
	 */
	final SampleData resample(AudioResampler resampler) {
		// Without a resampler the same object is returned, not a copy.
		if (resampler == null)
			return this;
		byte[] converted = resampler.resample(samples, 0);
		int rate = resampler.scaleCount(sampleRate, (byte) 102);
		int start = resampler.scaleRate(loopStart, (byte) -23);
		// The loop points are converted too, so they index the new samples.
		int end = resampler.scaleRate(loopEnd, (byte) -23);
		return new SampleData(rate, converted, start, end);
	}
}
