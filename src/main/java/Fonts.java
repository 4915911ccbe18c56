/**
 * A font used by the loading message box.
 */
final class Fonts {

	/** The plain (regular) game font. */
	static BitmapFont primary;
}
