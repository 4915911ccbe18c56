import java.awt.event.KeyEvent;

/**
 * Turns key events into the characters typed into text fields.
 */
final class KeyMapper {

	/**
	 * The model archive (archive 7).
	 */
	static Archive binaryIndex;

	/**
	 * The character event types, as a byte value 32 to 126 or 160 to 255; -1 when it types none.
	 */
	static final int keyChar(byte check, KeyEvent event) {
		int ch = event.getKeyChar();
		// Control characters, 127 to 159 and anything above 255 give -1.
		if (ch >= 32 && ch <= 126 || ch >= 160 && ch <= 255)
			return ch;
		return -1;
	}
}
