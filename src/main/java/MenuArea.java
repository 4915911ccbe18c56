/**
 * The game area's frame buffer and the open menu's size.
 */
final class MenuArea {

	/**
	 * The 512 x 334 frame buffer of the 3D view.
	 */
	static BaseSprite gameView;

	/**
	 * Height in pixels of the open menu.
	 */
	static int menuHeight;
}
