/**
 * A mouse value as the listener writes it, before the tick's snapshot.
 */
final class LoadStatus {

	/**
	 * The x position of the last mouse press as the listener saw it; ClientStateHandler.saveState
	 * copies it once per tick.
	 */
	static volatile int loadState;
}
