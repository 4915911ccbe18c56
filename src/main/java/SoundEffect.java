/**
 * A sound effect: up to 10 synthesized tones mixed into 8-bit mono samples at 22050 Hz, with a
 * loop range. Stored form (archive 4): per slot a u8, 0 for an empty slot, else the tone (that
 * byte is the first byte of the tone); then u16 loop start and u16 loop end in milliseconds.
 */
final class SoundEffect {

	private static final int SAMPLE_RATE = 22050;

	private final SoundSynthesizer[] tones = new SoundSynthesizer[10];
	private int loopStart;
	private int loopEnd;

	SoundEffect(ByteReader reader) {
		for (int slot = 0; slot < 10; slot++) {
			if (reader.readUnsignedByte(-1025) != 0) {
				// Steps back so that the tone reads the non-zero byte as its own first byte.
				reader.position--;
				tones[slot] = new SoundSynthesizer();
				tones[slot].load(reader);
			}
		}
		loopStart = reader.readUnsignedShortBig((byte) -96);
		loopEnd = reader.readUnsignedShortBig((byte) -96);
	}

	/**
	 * Returns the effect stored in the archive's group and file, or null when its data is not
	 * available yet.
	 */
	static SoundEffect load(Archive archive, int group, int file) {
		byte[] data = archive.getFile((byte) -126, group, file);
		if (data == null)
			return null;
		return new SoundEffect(new ByteReader(data));
	}

	/**
	 * Removes the silence before the first tone (in steps of 20 ms, one game tick) and returns
	 * the number of ticks removed, by which the caller delays the effect.
	 */
	final int getSize() {
		int start = Integer.MAX_VALUE;
		for (int slot = 0; slot < 10; slot++) {
			// startOffset is in milliseconds; dividing by 20 rounds down to whole ticks.
			if (tones[slot] != null && tones[slot].startOffset / 20 < start)
				start = tones[slot].startOffset / 20;
		}
		// The loop counts only when it is a real range, with its start before its end.
		if (loopStart < loopEnd && loopStart / 20 < start)
			start = loopStart / 20;
		// Example: the earliest tone at 65 ms gives 3; every tone moves back 60 ms and the caller
		// delays by 3 ticks.
		if (start == Integer.MAX_VALUE || start == 0)
			return 0;
		for (int slot = 0; slot < 10; slot++) {
			if (tones[slot] != null)
				tones[slot].startOffset -= start * 20;
		}
		if (loopStart < loopEnd) {
			loopStart -= start * 20;
			loopEnd -= start * 20;
		}
		return start;
	}

	/**
	 * Mixes the tones and returns the samples with the loop range converted to samples.
	 */
	final SampleData decode() {
		byte[] samples = mix();
		// Example: a loop start of 500 ms becomes sample 11025.
		return new SampleData(SAMPLE_RATE, samples, loopStart * SAMPLE_RATE / 1000, loopEnd * SAMPLE_RATE / 1000);
	}

	private byte[] mix() {
		int duration = 0;
		for (int slot = 0; slot < 10; slot++) {
			SoundSynthesizer tone = tones[slot];
			if (tone != null && tone.totalLength + tone.startOffset > duration)
				duration = tone.totalLength + tone.startOffset;
		}
		// With no tones the effect has no samples.
		if (duration == 0)
			return new byte[0];
		// Example: 1000 ms gives 22050 bytes.
		byte[] out = new byte[duration * SAMPLE_RATE / 1000];
		for (int slot = 0; slot < 10; slot++) {
			SoundSynthesizer tone = tones[slot];
			if (tone == null)
				continue;
			int count = tone.totalLength * SAMPLE_RATE / 1000;
			int offset = tone.startOffset * SAMPLE_RATE / 1000;
			int[] wave = tone.synthesize(count, tone.totalLength);
			// The bound keeps every write inside out.
			for (int i = 0; i < count && offset + i < out.length; i++) {
				// 16-bit tone samples become 8-bit, added to what the earlier tones left.
				int value = out[offset + i] + (wave[i] >> 8);
				// Clamped, so loud overlapping tones saturate instead of wrapping round to the
				// opposite sign.
				if (value < -128)
					value = -128;
				if (value > 127)
					value = 127;
				out[offset + i] = (byte) value;
			}
		}
		return out;
	}
}
