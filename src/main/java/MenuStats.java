/**
 * A count of inventory action entries added to menus.
 */
final class MenuStats {

	/**
	 * A running count, raised once for each inventory action entry added to a menu.
	 */
	static int actionCount;
}
