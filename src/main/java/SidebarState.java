/**
 * The buffer of the top sidebar tab strip, and the camera pitch.
 */
final class SidebarState {
	/**
	 * Buffer of the top tab strip, drawn at (516, 160).
	 */
	static BaseSprite topTabArea;
	/**
	 * Camera pitch, 128 (level) to 383 (steepest).
	 */
	static int cameraPitch = 128;
}
