/**
 * Where the open menu is.
 */
final class MenuContext {

	/**
	 * A frame buffer of the game frame border.
	 */
	static BaseSprite borderView;

	/**
	 * The area the open menu belongs to: 0 the game view, 1 the sidebar, 2 the chat box.
	 */
	static int menuArea;
}
