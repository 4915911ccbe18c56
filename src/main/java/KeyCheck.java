/**
 * Character tests for the chat box prompts.
 */
final class KeyCheck {

	/**
	 * True for the characters an amount may hold, the digits 0 to 9.
	 */
	static final boolean isKeyHeld(int ch, boolean check) {
		// Only ASCII digits; signs, separators and letters are refused.
		return ch >= '0' && ch <= '9';
	}
}
