/**
 * Character and text constants.
 */
final class TextConstants {
	/**
	 * Marks a line break in a tooltip text (two characters, a backslash and n).
	 */
	static StringNode separatorChar = TextFactory.create(0, "\\n");
}
