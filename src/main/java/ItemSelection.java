/**
 * The item selected for "use with".
 */
final class ItemSelection {

	/**
	 * 1 while an item is selected; its slot is drawn highlighted.
	 */
	static int mode;
}
