/**
 * The title screen's login box panel and the flame seed.
 */
final class LoginArea {

	/**
	 * The panel behind the login box, 360x132 at (202, 371).
	 */
	static BaseSprite upperBox;

	/**
	 * Seeds the title flames from the rune image, or with random noise when runes is null.
	 */
	static final void init(IndexedSprite runes, int check) {
		throw new UnsupportedOperationException("issue 5: seed the title flame buffers from the rune image or with noise");
	}
}
