/**
 * Sleeping that survives interrupts.
 */
final class TimeUtil {

	/**
	 * Sleeps for ms milliseconds; zero or less returns at once.
	 */
	static final void sleep(long ms, int check) {
		// Thread.sleep rejects a negative time, so zero or less returns here.
		if (ms <= 0L) {
			return;
		}
		try {
			Thread.sleep(ms);
		} catch (InterruptedException interrupted) {
			// An interrupt only ends this sleep early; the loop asks again how long to wait.
		}
	}
}
