package stubs;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Part of the game-server stand-in (GameServer): a growable byte buffer in the client's byte
 * orders (big-endian unless named), with the bit block of the update packets.
 */
final class Packet {
	private byte[] data;
	/** Next byte to write or read. */
	int pos;
	private int bitPos;

	Packet(int capacity) {
		data = new byte[Math.max(capacity, 16)];
	}

	Packet(byte[] payload) {
		data = payload;
	}

	private void room(int count) {
		if (pos + count > data.length) {
			data = Arrays.copyOf(data, Math.max(data.length * 2, pos + count));
		}
	}

	/** The bytes written so far. */
	byte[] bytes() {
		return Arrays.copyOf(data, pos);
	}

	Packet p1(int value) {
		room(1);
		data[pos++] = (byte) value;
		return this;
	}

	Packet p2(int value) {
		return p1(value >> 8).p1(value);
	}

	/** u16 with 128 added to the low byte (the client's readUnsignedShortAdd). */
	Packet p2add(int value) {
		return p1(value >> 8).p1(value + 128);
	}

	/** u16 little-endian (the client's readUnsignedShort). */
	Packet p2le(int value) {
		return p1(value).p1(value >> 8);
	}

	Packet p4(int value) {
		return p2(value >> 16).p2(value);
	}

	Packet p8(long value) {
		return p4((int) (value >> 32)).p4((int) value);
	}

	/** A Latin-1 string ending in a zero byte (the client's readString). */
	Packet pstring(String text) {
		for (byte b : text.getBytes(StandardCharsets.ISO_8859_1)) {
			p1(b);
		}
		return p1(0);
	}

	Packet pbytes(byte[] bytes) {
		room(bytes.length);
		System.arraycopy(bytes, 0, data, pos, bytes.length);
		pos += bytes.length;
		return this;
	}

	/** Starts a bit block at the byte position. */
	Packet bitStart() {
		bitPos = pos * 8;
		return this;
	}

	/** Writes the low count bits of value, most significant first. */
	Packet bits(int count, int value) {
		for (int bit = count - 1; bit >= 0; bit--) {
			room(bitPos / 8 + 1 - pos);
			if ((value >> bit & 1) != 0) {
				data[bitPos >> 3] |= (byte) (0x80 >> (bitPos & 7));
			} else {
				data[bitPos >> 3] &= (byte) ~(0x80 >> (bitPos & 7));
			}
			bitPos++;
			pos = Math.max(pos, (bitPos + 7) / 8);
		}
		return this;
	}

	/** Ends the bit block at the next whole byte. */
	Packet bitEnd() {
		pos = (bitPos + 7) / 8;
		return this;
	}

	int g1() {
		return data[pos++] & 0xff;
	}

	int g2() {
		return g1() << 8 | g1();
	}

	int g4() {
		return g2() << 16 | g2();
	}

	long g8() {
		return (long) g4() << 32 | g4() & 0xffffffffL;
	}

	void read(byte[] into) {
		System.arraycopy(data, pos, into, 0, into.length);
		pos += into.length;
	}

	/** A zero-terminated Latin-1 string. */
	String string() {
		int start = pos;
		while (data[pos] != 0) {
			pos++;
		}
		return new String(data, start, pos++ - start, StandardCharsets.ISO_8859_1);
	}

	int remaining() {
		return data.length - pos;
	}
}
