/**
 * A sound that the mixer plays: it mixes its samples into an int buffer until it is done.
 */
abstract class SoundSource extends Buffer {

	/**
	 * The data it plays.
	 */
	Buffer sound;

	/**
	 * Volatile, so a finish called on one thread is seen by the next isDone on any other thread.
	 */
	private volatile boolean done;

	abstract int mixSamples(int[] dst, int dstStart, int mixLen);

	abstract void advance(int numSamples);

	/**
	 * Marks the source as done, so that the mixer drops it.
	 */
	final void finish(byte check) {
		done = true;
	}

	final boolean isDone(boolean check) {
		return done;
	}
}
