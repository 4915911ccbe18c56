/**
 * An item container (inventory) kept in a node cache by id: the item id in each slot.
 */
final class FrameSet extends Buffer {

	/**
	 * Item id per slot, -1 for an empty slot.
	 */
	int[] values;

	/**
	 * Item count per slot.
	 */
	int[] counts;

	/**
	 * Interface opened by a menu action and closed by menu opcode 31; -1 when none is open.
	 */
	static int openDialog = -1;
}
