/**
 * Statics of the game screen.
 */
final class GameScreen {

	/**
	 * While non-zero, the menu of the entries under the mouse is not rebuilt.
	 */
	static int overlayMode;

	/**
	 * Volume the title music starts at.
	 */
	static int setting = 255;
}
