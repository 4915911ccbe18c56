/**
 * Loads fonts, and the tooltip state of interface components.
 */
final class LabelPool {

	/**
	 * The tooltip mode a component of type 8 must match to be drawn.
	 */
	static int targetMode;

	/**
	 * Loads the font whose glyph sprites are file file of group group; null while the file is not
	 * available.
	 */
	static final BitmapFont load(int check, int group, Archive archive, int file) {
		// The sprite file must be decoded before the font is built; while it is absent, no font is
		// made and the result is null.
		if (!LoadHelper.load(file, group, archive, -12404))
			return null;
		return AudioResampler.createSource((byte) -13);
	}
}
