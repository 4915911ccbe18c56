/** Holds a type cache that logging out empties. */
final class Renderers {
	/**
	 * Starts null; logging out empties it.
	 */
	static PendingQueue cache;
}
