/**
 * The plane the scene was last built for in low-memory mode.
 */
final class ErrorReporter {

	/** In low-memory mode only locs on tiles visible from this plane are placed. */
	static int flagValue = 0;
}
