/**
 * The frame buffer of the whole canvas.
 */
final class Screen {
	/**
	 * The 765x503 frame buffer that interface layers are drawn into.
	 */
	static BaseSprite frameBuffer;
}
