/**
 * The root of the sound mix: a source that sums every source added to it and drops those that are
 * done. SampleProducer.source plays it once the audio output starts.
 */
final class AudioMixer extends SoundSource {
	/**
	 * The mixer that effects and ambient sounds are added to.
	 */
	static AudioMixer mixer = new AudioMixer();

	/**
	 * The sentinel of the ring of mixed sources. An empty ring points at itself, so add needs no
	 * empty case.
	 */
	private final Buffer sources = new Buffer();

	AudioMixer() {
		sources.next = sources;
		sources.previous = sources;
	}

	/**
	 * Starts mixing source (it leaves any list it was in).
	 */
	final synchronized void add(SoundSource source) {
		if (source.previous != null)
			source.unlink((byte) -28);
		source.previous = sources.previous;
		source.next = sources;
		source.previous.next = source;
		source.next.previous = source;
	}

	/**
	 * Stops mixing source.
	 */
	final synchronized void remove(SoundSource source) {
		source.unlink((byte) -28);
	}

	final synchronized int mixSamples(int[] dst, int dstStart, int mixLen) {
		for (Buffer node = sources.next; node != sources;) {
			SoundSource source = (SoundSource) node;
			// The walk steps on before the source may unlink, because unlinking clears the
			// source's next link.
			node = node.next;
			if (source.isDone(true))
				source.unlink((byte) -28);
			else
				source.mixSamples(dst, dstStart, mixLen);
		}
		// The mixed length is always the requested length.
		return mixLen;
	}

	final synchronized void advance(int numSamples) {
		for (Buffer node = sources.next; node != sources;) {
			SoundSource source = (SoundSource) node;
			// The walk steps on first here too, so done sources can be dropped mid-walk.
			node = node.next;
			if (source.isDone(true))
				source.unlink((byte) -28);
			else
				source.advance(numSamples);
		}
	}
}
