/**
 * A piecewise-linear envelope of a synthesized tone (SoundSynthesizer). Its stored form: u8
 * waveform (0 off, 1 square, 2 sine, 3 saw, 4 noise; non-zero for the optional envelopes), s32
 * start, s32 end, u8 segment count, then per segment u16 duration (in 1/65536 of the tone) and
 * u16 peak (0-65535).
 */
final class Envelope {

	/** Oscillator waveform for the envelopes that drive one. */
	int waveform;

	/** Range the envelope's 0-65535 output is mapped into by the synthesizer. */
	int start;
	int end;

	/**
	 * The default is a single ramp from 0 to 65535 over the whole period, used until
	 * decodeSegments replaces it.
	 */
	private int segments = 2;
	private int[] durations = { 0, 65535 };
	private int[] peaks = { 0, 65535 };

	/**
	 * The tick at which the next segment starts.
	 */
	private int threshold;
	private int position;
	private int delta;
	private int amplitude;
	private int ticks;

	/**
	 * Reads the waveform, range and segments.
	 */
	final void decode(ByteReader reader) {
		waveform = reader.readUnsignedByte(-1025);
		start = reader.readIntMixed(false);
		end = reader.readIntMixed(false);
		decodeSegments(reader);
	}

	/**
	 * Reads only the segments (a count, then duration and peak of each).
	 */
	final void decodeSegments(ByteReader reader) {
		// A count of 0 makes step always return 0.
		segments = reader.readUnsignedByte(-1025);
		durations = new int[segments];
		peaks = new int[segments];
		for (int i = 0; i < segments; i++) {
			durations[i] = reader.readUnsignedShortBig((byte) -96);
			peaks[i] = reader.readUnsignedShortBig((byte) -96);
		}
	}

	/**
	 * Restarts the envelope at its first segment.
	 */
	final void reset() {
		threshold = 0;
		position = 0;
		delta = 0;
		amplitude = 0;
		ticks = 0;
	}

	/**
	 * Returns the next sample (0-65535) of the envelope stretched over period samples.
	 */
	final int step(int period) {
		if (segments == 0)
			return 0;
		if (ticks >= threshold) {
			// Peaks are held in 15-bit fixed point. 65535 << 15 still fits in an int.
			amplitude = peaks[position++] << 15;
			// The position stays on the last segment, so its peak holds once the envelope has
			// ended.
			if (position >= segments)
				position = segments - 1;
			// Example: duration 32768 with period 1000 gives threshold 500.
			threshold = (int) (durations[position] / 65536.0D * period);
			// When the threshold does not exceed ticks, delta keeps its previous value.
			if (threshold > ticks)
				delta = ((peaks[position] << 15) - amplitude) / (threshold - ticks);
		}
		amplitude += delta;
		ticks++;
		// Returns the value before this step's increment.
		return amplitude - delta >> 15;
	}
}
