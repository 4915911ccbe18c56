/**
 * Chat prefix labels.
 */
final class CharFilter {
	/**
	 * The chat colour prefix label.
	 */
	static StringNode colorLabel = TextFactory.create(24, "green:");

	/**
	 * True for a character that chat and input text may hold: printable ASCII or Latin-1.
	 */
	static final boolean isValidKey(int ch, byte check) {
		// Control codes 0 to 31 and 127 to 159 are rejected.
		return ch >= 32 && ch <= 126 || ch >= 160 && ch <= 255;
	}
}
