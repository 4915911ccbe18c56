/** The id of the interface whose slots count as group 2 and 3 in ResourceTables.isSlotMatch. */
final class PlayerState {
	/**
	 * -1 at start: no interface is set.
	 */
	static int tertiarySlot = -1;
}
