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
	 * Writes the text into the packet in the form FileCache.readFileBuffer reads back: a smart
	 * byte count (at most 80), then the bytes coded with the Huffman table.
	 */
	static void encodeTo(boolean check, StringNode text, ByteReader packet) {
		// Texts over 80 bytes are cut, and the count written equals the count coded, so the reader
		// stays in step.
		int length = Math.min(text.length(-123), 80);
		packet.writeSmart(-100, length);
		// Advancing by the coded size leaves position just after the text for the next write.
		packet.position += ModelDefinition.cacheTable.encodeBytes(packet.position, length, packet.buffer, text.bytes, 0, 1);
	}
}
