/** Number of NPCs removed during the current NPC update. */
final class RemovalState {
	/**
	 * Zero at start; counts the NPCs removed in the current update.
	 */
	static int count;
}
