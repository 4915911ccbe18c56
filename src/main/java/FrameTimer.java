/**
 * Paces a loop to a fixed frame length with System.nanoTime, where lastFrameTime is the deadline
 * of the next frame and is set to the current time on construction and by resetTimer. waitForFrame
 * sleeps until that deadline, for at least minSleep milliseconds. It then moves the deadline
 * forward one frame length per frame counted and returns the count.
 */
final class FrameTimer extends GameTimer {

	private long lastFrameTime;

	final void resetTimer(byte flag) {
		try {
			int check = -55 % ((85 - flag) / 34);

			this.lastFrameTime = System.nanoTime();
		} catch (RuntimeException e) {
			throw e;
		}
	}

	final int waitForFrame(int minSleep, int frameLength, int frames) {
		try {
			long minSleepNanos = 1000000L * minSleep;
			int count = frames;
			long sleepNanos = this.lastFrameTime - System.nanoTime();
			if (sleepNanos < minSleepNanos) {
				sleepNanos = minSleepNanos;
			}
			
			TimeUtil.sleep(sleepNanos / 1000000L, frames - 105);
			
			long now = System.nanoTime();
			
			// With frames 0, a 20 ms frame length and a wake 45 ms past the deadline, counts 1, 2
			// and 3 put the deadline 15 ms ahead and 3 is returned; count never passes 10.
			while (count < 10 && (count < 1 || now > this.lastFrameTime)) {
				++count;
				this.lastFrameTime += 1000000L * frameLength;
			}
			
			if (now > this.lastFrameTime) {
				this.lastFrameTime = now;
			}
			
			return count;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	final void restartTiming(byte flag) {
		try {
			if (flag != 33) {
				this.lastFrameTime = -95L;
			}

			this.resetTimer((byte) 122);
		} catch (RuntimeException e) {
			throw e;
		}
	}

	FrameTimer() {
		try {
			this.resetTimer((byte) -34);
		} catch (RuntimeException e) {
			throw e;
		}
	}

	/**
	 * Units of decay amount per quarter cut of Animation.load (FileBuffer.decay); must be above 0.
	 */
	static int interval = 256;
}
