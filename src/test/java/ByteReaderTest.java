/*
 * Writes values with a ByteReader's writers into one buffer, then reads them back in the same
 * order from a second ByteReader over that buffer. Each assertion pairs a writer with the reader
 * that undoes it. The first test also checks the two positions end equal, and the second covers
 * smarts, strings and a length byte filled in afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteReaderTest {

	@Test
	public void whatTheMenuActionsWriteReadsBackWithTheMatchingReaders() {
		// The writers and modes IsaacRandom.processOpcode uses (its key is 170).
		ByteReader out = new ByteReader(64);
		out.writeShort((byte) 38, 0xabcd);
		out.writeByteOffset(0x1234, 16711680);
		out.writeShortAdd(0x1234, 34);
		out.writeShortLittle(-154901368, 0xbeef);
		out.writeInt(-2, true);
		out.writeIntLittle(0, 0x12345678);
		out.writeMedium(0x12345678, true);
		out.writeIntOffsets(0x12345678, 1526613544);
		out.writeLong(-108, 0x0123456789abcdefL);
		ByteReader in = new ByteReader(out.buffer);
		assertEquals(0xabcd, in.readUnsignedShortBig((byte) 74));
		assertEquals(0x1234, in.readUnsignedShortAdd(-957401312));
		assertEquals(0x1234, in.readUnsignedShortLittleAdd(-120));
		assertEquals(0xbeef, in.readUnsignedShort((byte) -110));
		assertEquals(-2, in.readIntMixed(false));
		assertEquals(0x12345678, in.readIntLittleEndian(29943));
		assertEquals(0x12345678, in.readIntLittle(true));
		assertEquals(0x12345678, in.readIntMixedAlt((byte) -125));
		assertEquals(0x0123456789abcdefL, in.readLong((byte) 1));
		// Equal positions show that each reader took exactly as many bytes as its writer put down.
		assertEquals(out.position, in.position);
	}

	@Test
	public void smartsStringsAndBackFilledLengthsInTheDecodersForms() {
		ByteReader out = new ByteReader(64);
		out.writeByte(-2, 0);
		out.writeSmart(-100, 5);
		out.writeSmart(-100, 300);
		out.writeStream(2, TextFactory.create(0, "hi"));
		// The zero byte written first is a placeholder: it is filled back with the count of bytes
		// that follow it, here 6, which the first read returns.
		out.writeByteBack(false, out.position - 1);
		out.writeBytes(new byte[] {0x40, 0x00, (byte) 0x80, 0x00, (byte) 0xff, (byte) 0xff}, 6, -49, 0);
		ByteReader in = new ByteReader(out.buffer);
		assertEquals(6, in.readUnsignedByte(-1025));
		assertEquals(5, in.readSmart(-30));
		assertEquals(300, in.readSmart(127));
		assertArrayEquals("hi".getBytes(), in.readString(1).bytes);
		// The six raw bytes give four signed smarts: 0x40 and 0x00 read as one byte each less 64
		// (0 and -64), and 0x8000 and 0xffff as two bytes less 0xc000 (-16384 and 16383).
		assertEquals(0, in.readSmartSigned(101));
		assertEquals(-64, in.readSmartSigned(101));
		assertEquals(-16384, in.readSmartSigned(101));
		assertEquals(16383, in.readSmartSigned(101));
	}
}
