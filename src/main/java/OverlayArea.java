/** The image buffer of the title screen's lower box. */
final class OverlayArea {
	/**
	 * Starts null until a buffer is assigned.
	 */
	static BaseSprite lowerBox;
}
