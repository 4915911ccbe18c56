/**
 * A counter of menu option handling.
 */
final class ActionStats {
	/**
	 * A plain counter; nothing in this class resets it.
	 */
	static int optionCount;
}
