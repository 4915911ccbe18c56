import java.io.InputStream;

/* ---------------------------------------------------------------------------
 * UlawInputStream
 * An input stream that takes signed 24-bit samples from the sample
 * source, clamps them, and returns them as u-law encoded bytes using
 * a pre-built 65536-entry encoding table.
 * --------------------------------------------------------------------------- */
final class UlawInputStream extends InputStream {

	private int[] exponentTable;
	private byte[] encodedTable;
	boolean closed;
	private int[] sampleBuffer;

	private static final void writeEncoded(byte encodedBytes[], int samples[], byte out[], int unusedOffset, int outOff, int count) {
		// write count encoded u-law bytes from samples[] into out[outOff..]
		// encodedBytes[] is the precomputed 65536-entry lookup table
		// each encoded byte is at encodedBytes[(samples[i] >> 8) + 32768], written to out[outOff + i]
		for(int i = 0; i < count; i++) {
			// Only the top 16 of the 24 sample bits pick the table entry, and +32768 moves
			// -32768..32767 into 0..65535. Samples must already be clamped to 24 bits, or the
			// index leaves the table.
			out[outOff + i] = encodedBytes[(samples[i] >> 8) + 32768];
		}
	}

	@Override
	public final int read()
	{
		byte oneByte[] = new byte[1];
		if(read(oneByte, 0, 1) < 0) {
			return -1;
		}
		// The byte is returned unsigned, from 0 to 255, so it is never taken for end of stream.
		return oneByte[0] & 0xff;
	}

	/* ---------------------------------------------------------------------------
	 * u-law encoding helper
	 * Converts a single signed 16-bit linear-PCM sample to one
	 * u-law byte (complemented, as per ITU spec).
	 * --------------------------------------------------------------------------- */
	private byte encodeSample(int pcmSample) {
		// For -100, the shifted value has bit 7 set, so sign is 0x80.
		int sign = 0x80 & pcmSample >> 8;  // extract sign bit → 0x80 if negative
		if(sign != 0) {
			pcmSample = -pcmSample;             // work with magnitude only
		}
		// clamp to max representable value before bias (32635)
		if(pcmSample > 32635) {
			// Clamping to 32635 keeps magnitude + 132 at or below 32767, so index >> 7 stays
			// within 0..255.
			pcmSample = 32635;
		}
		pcmSample += 132;                       // add bias (ITU-T G.711 bias = 132)
		// look up segment (exponent) from table indexed by top 8 bits
		int segment = exponentTable[0xff & pcmSample >> 7];
		// build u-law byte: sign | (segment << 4) | quantisation nibble
		int ulawByte = sign | segment << 4
				| 0xf & pcmSample >> segment + 3;
		return (byte)(-1 - ulawByte);           // complement (ITU u-law is inverted)
	}

	/* ---------------------------------------------------------------------------
	 * int read(byte[] buffer, int offset, int length)
	 *
	 * Fills sampleBuffer[] with the next samples, clamps each one to the
	 * signed 24-bit range and writes its u-law encoding into
	 * buffer[offset..offset + length).
	 *
	 * Reads longer than 256 bytes are split into a 256-byte read and a
	 * read of the rest.
	 *
	 * Returns -1 once the stream is closed; any exception closes it.
	 * --------------------------------------------------------------------------- */
	public final synchronized int read(byte buffer[], int offset, int length) {
		try {
			if(closed) {
				return -1;
			}
			// The recursion also splits reads longer than 512 bytes, 256 bytes at a time. If a
			// part hits an exception, this still returns the full length.
			if(length > 256) {
				// sampleBuffer holds at most 256 samples
				read(buffer, offset, 256);
				read(buffer, offset + 256, length - 256);
				return length;
			}
			// fill sampleBuffer[] with the next samples
			SampleProducer.fillSamples(sampleBuffer, length);
			// signed-24-bit range check + clamp
			for(int i = 0; i < length; i++) {
				int sample = sampleBuffer[i];
				// Adding 0x800000 maps the valid range onto 0..0xFFFFFF, so any higher bit set
				// means overflow. Clamping gives 0x7FFFFF for positive values and -0x800000 for
				// negative ones.
				if((sample + 0x800000 & ~0xffffff) != 0) {
					// sample is outside [-0x800000, 0x7FFFFF] -- clamp
					sampleBuffer[i] = 0x7fffff ^ sample >> 31;
				}
			}
			// encode the clamped PCM buffer to u-law
			writeEncoded(
					encodedTable,
					sampleBuffer,
					buffer,
					0,
					offset,
					length
			);
			return length;
		} catch(Exception exception) {
			// After a failure the stream stays closed for good, and every later read returns -1.
			closed = true;
			ErrorLogger.reportError(null, exception, (byte) 126);
			return -1;
		}
	}

	/* ---------------------------------------------------------------------------
	 * Constructor -- builds all lookup tables.
	 *
	 * exponentTable[i] gives the segment number (0-7) for the biased
	 * magnitude shifted right by 7.
	 *
	 * encodedTable[] is the final 65536-entry lookup holding the u-law
	 * byte of every signed 16-bit sample, indexed by sample + 32768.
	 * --------------------------------------------------------------------------- */
	UlawInputStream() {
		// Entries 0 and 1 stay at segment 0.
		exponentTable = new int[256];
		// u-law segment/exponent table: maps 8-bit magnitude index -> exponent (0-7)
		int exponent = 1;
		for(int index = 2; index < 4; index++) {
			// index[2..3] -> exponent 1
			exponentTable[index] = exponent;
		}
		exponent++;
		for(int index = 4; index < 8; index++) {
			// index[4..7] -> exponent 2
			exponentTable[index] = exponent;
		}
		exponent++;
		for(int index = 8; index < 16; index++) {
			// index[8..15] -> exponent 3
			exponentTable[index] = exponent;
		}
		exponent++;
		for(int index = 16; index < 32; index++) {
			// index[16..31] -> exponent 4
			exponentTable[index] = exponent;
		}
		exponent++;
		for(int index = 32; index < 64; index++) {
			// index[32..63] -> exponent 5
			exponentTable[index] = exponent;
		}
		exponent++;
		for(int index = 64; index < 128; index++) {
			// index[64..127] -> exponent 6
			exponentTable[index] = exponent;
		}
		exponent++;
		for(int index = 128; index < 256; index++) {
			// index[128..255] -> exponent 7
			exponentTable[index] = exponent;
		}
		encodedTable = new byte[65536];
		sampleBuffer = new int[256];
		// pre-compute all 65536 possible 16-bit input -> encoded u-law mappings
		for(int sample = -32768; sample < 32768; sample++) {
			// bias index for signed 16-bit -> unsigned table index
			encodedTable[sample + 32768] = encodeSample(sample);
		}
	}
}
