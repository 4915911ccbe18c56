/**
 * The action type of each menu entry, by menu slot.
 */
final class ActionTable {
	/**
	 * Indexed by menu slot, so 500 slots bound the entries it records.
	 */
	static int[] types = new int[500];
}
