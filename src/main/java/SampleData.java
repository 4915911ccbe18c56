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
}
