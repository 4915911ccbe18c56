/**
 * Redraw state of the sidebar tab strip.
 */
final class TabArea {
	/**
	 * Set when the tab strip (icons and highlights) must be drawn again.
	 */
	static boolean redrawTabs;
}
