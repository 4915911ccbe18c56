/**
 * Holds the character of the key event being processed by the text input handlers.
 */
final class ResourceLoader {
	/**
	 * The typed character of the current key event; 32 is a space.
	 */
	static int keyChar;
}
