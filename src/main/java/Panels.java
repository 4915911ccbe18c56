/** The side panel's image buffer. */
final class Panels {
	/**
	 * Starts null until the side panel's buffer is assigned.
	 */
	static BaseSprite sidebarView;
}
