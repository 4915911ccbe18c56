import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * The device player: a thread that plays the mix, read through the u-law stream that
 * SampleProducer.fillSamples feeds, on a javax.sound.sampled line. Where no line opens (a machine
 * without a sound card) it plays silently: it still reads the stream, and so pumps the mixer, at
 * the real sample rate.
 */
final class SoundDevice implements Runnable {

	/**
	 * Samples read at a time: a fiftieth of a second, one game tick.
	 */
	private final int step = SoundSystem.sampleRate / 50;
	private final UlawInputStream stream = new UlawInputStream();
	/**
	 * The stream decoded to 16-bit samples for the line; null when playing silently.
	 */
	private AudioInputStream pcm;
	private SourceDataLine line;

	/**
	 * Opens the line; when none opens the player is silent.
	 */
	SoundDevice() {
		int rate = SoundSystem.sampleRate;
		// Mono 8-bit u-law with one byte a frame, so the frame rate equals the sample rate.
		AudioFormat ulaw = new AudioFormat(AudioFormat.Encoding.ULAW, rate, 8, 1, 1, rate, false);
		try {
			pcm = AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED,
					new AudioInputStream(stream, ulaw, AudioSystem.NOT_SPECIFIED));
			line = AudioSystem.getSourceDataLine(pcm.getFormat());
			// The line buffer holds five steps of two-byte samples: five ticks, a tenth of a
			// second.
			line.open(pcm.getFormat(), step * 2 * 5);
			line.start();
		} catch (Exception | LinkageError e) {
			pcm = null;
			line = null;
		}
	}

	/**
	 * Whether the mix is heard (a line is open) rather than pumped silently.
	 */
	final boolean isAudible() {
		return line != null;
	}

	/**
	 * Plays until the stream fails: the line's blocking writes pace it, or, playing silently, the
	 * clock.
	 */
	@Override
	public void run() {
		// Decoded samples take two bytes each; playing silently reads only step bytes of u-law at
		// a time.
		byte[] buffer = new byte[step * 2];
		long start = System.nanoTime();
		long pumped = 0;
		try {
			while (true) {
				if (line != null) {
					int count = pcm.read(buffer, 0, buffer.length);
					if (count <= 0)
						return;
					line.write(buffer, 0, count);
					continue;
				}
				if (stream.read(buffer, 0, step) < 0)
					return;
				pumped += step;
				// The time the pumped samples take to play, less the time already spent. Example:
				// at 22050 Hz a step is 441 samples, 20 ms. A negative wait skips the sleep, so a
				// late thread catches up.
				long wait = start + pumped * 1000000000L / SoundSystem.sampleRate - System.nanoTime();
				if (wait > 0)
					Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
			}
		} catch (Exception e) {
			ErrorLogger.reportError(null, e, (byte) 126);
		}
	}
}
