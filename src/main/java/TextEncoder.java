/**
 * Writes chat text into outgoing packets.
 */
final class TextEncoder {
	/**
	 * Kind of the open text prompt: 1 add friend, 2 remove friend, 3 private message, 4 add
	 * ignore, 5 remove ignore; 0 when none.
	 */
	static int animState;

	/**
	 * Writes the text into the packet as a zero-terminated string (read back with readString).
	 */
	static void encodeTo(boolean check, StringNode text, ByteReader packet) {
		packet.writeStream(2, text);
	}
}
