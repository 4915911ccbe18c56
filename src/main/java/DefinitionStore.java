/**
 * Holder of a type cache that MapRenderer empties.
 */
final class DefinitionStore {

	/**
	 * Emptied by MapRenderer, so a lookup here may find nothing.
	 */
	static PendingQueue cache = new PendingQueue(64);
}
