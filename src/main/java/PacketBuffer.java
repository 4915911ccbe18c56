/**
 * The byte buffer of the game connection. Packet opcodes go through an ISAAC key stream: the
 * outgoing buffer adds the next key to each opcode it writes, the incoming buffer subtracts it
 * from each opcode it reads. Player, NPC and region updates are read bit by bit in a bit block.
 */
final class PacketBuffer extends ByteReader {
	/** The key stream of this direction; null until login sets it up. */
	IsaacRandom cipher;
	/** Bit cursor of a bit block, counted from the start of the buffer. */
	int bitPosition;
	/** Masks of the low n bits, for n from 0 to 32. */
	private static final int[] BIT_MASKS = new int[33];

	static {
		for (int bits = 0; bits < 32; bits++) {
			BIT_MASKS[bits] = (1 << bits) - 1;
		}
		// In Java 1 << 32 wraps to 1, so the all-ones mask for 32 bits is set directly.
		BIT_MASKS[32] = -1;
	}

	PacketBuffer(int size) {
		super(size);
	}

	/** Starts the key stream of this direction from the four seed words. */
	final void initCipher(int[] seeds, int mode) {
		cipher = new IsaacRandom(seeds);
	}

	/** Writes an opcode, encrypted with the next key of the stream. */
	final void writeOpcode(int opcode, int mode) {
		// The byte cast keeps the low 8 bits of opcode plus key.
		buffer[position++] = (byte) (opcode + cipher.nextRandom(-80));
	}

	/** Reads an opcode and removes the next key of the stream from it: 0 to 255. */
	final int readOpcode(int mode) {
		// Subtraction binds tighter than &, so the mask brings the difference into 0 to 255.
		return buffer[position++] - cipher.nextRandom(-80) & 0xff;
	}

	/** Starts a bit block at the byte position. */
	final void initBitAccess(int mode) {
		bitPosition = position * 8;
	}

	/** Reads the next count bits (1 to 32) of the bit block, most significant bit first. */
	final int readBits(int count, int mode) {
		int byteIndex = bitPosition >> 3;
		// The bits not yet read in the current byte, from 1 to 8.
		int bitsLeft = 8 - (bitPosition & 7);
		int value = 0;
		bitPosition += count;
		// Whole remainders of bytes are taken until the rest fits in one byte.
		for (; count > bitsLeft; bitsLeft = 8) {
			value += (buffer[byteIndex++] & BIT_MASKS[bitsLeft]) << count - bitsLeft;
			count -= bitsLeft;
		}
		if (count == bitsLeft) {
			value += buffer[byteIndex] & BIT_MASKS[bitsLeft];
		} else {
			// The wanted bits are shifted to the bottom, and the mask drops the sign-extended bits
			// above.
			value += buffer[byteIndex] >> bitsLeft - count & BIT_MASKS[count];
		}
		return value;
	}

	/** Ends the bit block: the byte position moves to the first whole byte after it. */
	final void endBitAccess(int mode) {
		// Rounds up to a whole byte: bit 17 ends at byte 3.
		position = (bitPosition + 7) / 8;
	}

	/** The bits of a packet of byteLength bytes that the bit block has not read yet. */
	final int bitsRemaining(int mode, int byteLength) {
		return byteLength * 8 - bitPosition;
	}
}
