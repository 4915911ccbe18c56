/**
 * Turns bytes read from a buffer into byte strings. Also holds the text of a duel request.
 */
final class StringDecoder {

	/**
	 * Shown after the name of a player who asks for a duel.
	 */
	static StringNode duelRequestText = TextFactory.create(0, "asks you for a duel");

	/**
	 * Returns a byte string holding a copy of length bytes of source starting at start.
	 */
	static StringNode decodeString(int length, byte[] source, int check, int start) {
		StringNode text = new StringNode();
		text.bytes = new byte[length];
		// The bytes are copied, so later writes to source do not change the string; a range past
		// source.length throws IndexOutOfBoundsException.
		System.arraycopy(source, start, text.bytes, 0, length);
		text.length = length;
		return text;
	}
}
