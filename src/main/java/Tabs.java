/**
 * Interface state of the sidebar.
 */
final class Tabs {
	/**
	 * Interface shown in the sidebar over the current tab; -1 when none.
	 */
	static int overlayInterface = -1;
}
