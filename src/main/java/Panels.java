/** The side panel's image buffer and the interface open in it. */
final class Panels {
	static BaseSprite sidebarView;
	/** Id of the interface open over the side panel, -1 for none. */
	static int openInterface = -1;
}
