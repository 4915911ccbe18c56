/**
 * The menu entries' second parameter, and one of the title screen's frame buffers.
 */
final class MenuParams {

	/**
	 * Second parameter of each menu entry (for component entries, the component id).
	 */
	static int[] secondParams = new int[500];

	/**
	 * The 75 x 94 frame buffer at (562, 171) of the title screen, right of the login box.
	 */
	static BaseSprite rightCorner;
}
