/**
 * The game loop's frame timer, so that a long load does not cause a burst of catch-up ticks.
 */
final class Timers {

	/** The timer that paces the game loop; GameShell stores it here. */
	static GameTimer timer;

	/**
	 * Restarts the frame timing after a long operation such as building a region.
	 */
	static final void reset(byte check) {
		GameTimer current = timer;
		// Nothing to reset until GameShell has stored its timer.
		if (current != null) {
			current.resetTimer(check);
		}
	}
}
