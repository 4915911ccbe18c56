/**
 * A mouse value as the listener writes it, before the tick's snapshot.
 */
final class KeyDefaults {

	/**
	 * The mouse x position the listener last saw; ClientStateHandler.saveState copies it once per
	 * tick.
	 */
	static volatile int defaultKey;
}
