/**
 * Friend-list name keys, the incoming packet sizes, and an archive handed to a type loader.
 */
final class UiStyle {

	/** Base-37 name of each friend (NpcDefinition.lastAnim of them), kept parallel with IsaacRandom.names. */
	static long[] friendNames = new long[200];
	/** The first archive PendingQueue.setTargets hands over (the second is TextStrings.textBox). */
	static Archive archive;
	/**
	 * The payload size of each incoming opcode: -1 means a u8 size follows the opcode, -2 a u16
	 * size. Fixed sizes are what each handler in PacketHandler reads. Opcodes without a handler
	 * are 0. The zone packets that PacketHandler hands to InputBuffer.handleRegionPacket (18, 12,
	 * 31, 92, 112, 122, 169, 179, 205, 212, 251) carry a u8 size when sent on their own; inside a
	 * zone batch (43) they have none.
	 */
	static int[] packetSizes = {
			0, 3, 0, 5, 0, 0, 0, 0, 0, 0, 0, 8, -1, 1, 0, 0, // 0-15
			0, 2, -1, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, -1, // 16-31
			0, 0, -2, 0, 0, 10, 0, -1, 6, 0, 0, -2, 4, 2, 0, 0, // 32-47
			0, 5, 0, 0, 1, -1, 0, 0, 0, 0, 0, 0, -2, 0, 0, 4, // 48-63
			0, 3, 0, 0, 0, 6, 0, 0, 0, 0, 0, -2, 6, 0, 0, 0, // 64-79
			0, 0, 2, 0, 6, 0, 0, 0, -2, 4, -2, 6, -1, 0, -2, 0, // 80-95
			0, 0, 0, 0, 0, 0, 6, 0, 0, 6, 0, 0, 0, 0, 0, 0, // 96-111
			-1, 0, 2, 2, 0, 0, 0, 0, 0, 0, -1, 0, 0, 3, 0, 0, // 112-127
			2, 0, 0, 0, 0, 0, 0, 0, 0, -2, 0, 0, 0, 0, 0, 0, // 128-143
			0, 0, 4, 0, 0, 0, 0, 0, 6, 0, 0, 4, 0, 0, 0, 0, // 144-159
			1, 2, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 2, 0, 0, 0, // 160-175
			0, 0, 10, -1, -2, 0, 0, 0, 0, 0, 2, 0, 0, 3, 0, 0, // 176-191
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 0, -1, 4, 0, // 192-207
			0, 6, 0, 0, -1, 0, 0, 0, 0, 0, 8, 0, 1, 0, 0, 0, // 208-223
			-2, 10, 0, 0, 0, 0, 4, -1, 0, 0, 0, 0, 0, 1, 0, -1, // 224-239
			0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, -1, 0, 0, 0, 0, // 240-255
	};
}
