/**
 * Counter helper of the full-screen redraw.
 */
final class CycleHelper {

	/**
	 * Returns the next value of a draw-cycle counter: one more, back to 0 after the largest int.
	 */
	static final int next(int value) {
		// Wraps to 0 instead of overflowing to a negative value.
		return value == Integer.MAX_VALUE ? 0 : value + 1;
	}
}
