import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class SoundTest {

	private static SampleData square() {
		byte[] samples = new byte[1000];
		for (int i = 0; i < samples.length; i++) {
			// The sample alternates +64 and -64, flipping on every sample.
			samples[i] = (byte) (i % 2 == 0 ? 64 : -64);
		}
		return new SampleData(SoundSystem.sampleRate, samples, 0, 0);
	}

	@After
	public void silence() {
		// The source is static, so clearing it keeps later tests silent.
		SampleProducer.source = null;
	}

	@Test
	public void toneMixerMixesAtItsPitchAndVolume() {
		int[] mixed = new int[4];
		// At pitch 100 and volume 256, each output is the input sample << 16.
		ToneMixer.fromSample(square(), 100, 256).mixSamples(mixed, 0, 4);
		assertArrayEquals(new int[] {64 << 16, -64 << 16, 64 << 16, -64 << 16}, mixed);

		// Half the pitch steps half a sample at a time, which interpolates to 0 in between; twice
		// the volume doubles the level.
		int[] halfPitch = new int[4];
		ToneMixer.fromSample(square(), 50, 512).mixSamples(halfPitch, 0, 4);
		assertArrayEquals(new int[] {128 << 16, 0, -128 << 16, 0}, halfPitch);
	}

	@Test
	public void ulawStreamEncodesWhatTheProducerFills() {
		SampleProducer.source = ToneMixer.fromSample(square(), 100, 256);
		UlawInputStream stream = new UlawInputStream();
		byte[] encoded = new byte[4];
		assertEquals(4, stream.read(encoded, 0, 4));
		// u-law of +16384 and -16384 (the 24-bit samples shifted down to 16 bits).
		assertArrayEquals(new byte[] {(byte) 0x8f, (byte) 0x0f, (byte) 0x8f, (byte) 0x0f}, encoded);

		SampleProducer.source = null;
		stream.read(encoded, 0, 4);
		// 0xff is u-law's code for a zero sample, so an empty source still fills the buffer with
		// silence.
		assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff}, encoded);
	}
}
