/**
 * Buffers of the title screen panels.
 */
final class SideArea {
	/**
	 * The lower left corner panel, drawn at (128, 171).
	 */
	static BaseSprite leftCorner;
}
