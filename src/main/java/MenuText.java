/**
 * A count of menu actions run on a component.
 */
final class MenuText {

	/**
	 * A running count, raised once for each menu action run on a component.
	 */
	static int useCount;
}
