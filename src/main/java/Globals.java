/**
 * The camera pitch and the input idle counter.
 */
final class Globals {

	/**
	 * Camera pitch the arrow keys move, 128 to 383.
	 */
	static int cameraPitch = 128;

	/**
	 * Ticks since the last key or mouse event; any event sets it back to 0.
	 */
	static int idleCycles;
}
