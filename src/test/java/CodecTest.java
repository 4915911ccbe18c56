import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class CodecTest {

	@Test
	public void opcodesRoundTripThroughTwoIsaacStreamsSeededAlike() {
		PacketBuffer out = new PacketBuffer(300);
		PacketBuffer in = new PacketBuffer(300);
		out.initCipher(new int[] {1, 2, 3, 4}, 0);
		in.initCipher(new int[] {1, 2, 3, 4}, 0);
		// 300 keys: past the first block of 256, into a regenerated one.
		for (int op = 0; op < 300; op++) {
			out.writeOpcode(op & 0xff, 0);
		}
		System.arraycopy(out.buffer, 0, in.buffer, 0, 300);
		for (int op = 0; op < 300; op++) {
			assertEquals(op & 0xff, in.readOpcode(0));
		}
		assertNotEquals(new IsaacRandom(new int[] {1, 2, 3, 5}).nextRandom(-80), new IsaacRandom(new int[] {1, 2, 3, 4}).nextRandom(-80));
	}

	@Test
	public void chatTextRoundTripsThroughTheHuffmanCodec() {
		byte[] lengths = new byte[256];
		Arrays.fill(lengths, (byte) 9);
		lengths[' '] = 2;
		lengths['e'] = 3;
		lengths['t'] = 4;
		lengths['a'] = 4;
		ModelDefinition.cacheTable = new HuffmanCodec(lengths);
		StringNode text = TextFactory.create(0, "eat the tea at ten, \u00e9t\u00e9!");
		ByteReader packet = new ByteReader(100);
		TextEncoder.encodeTo(true, text, packet);
		int written = packet.position;
		// Shorter than the text: the frequent letters take fewer than 8 bits.
		assertTrue(written < text.length);
		packet.position = 0;
		assertArrayEquals(text.bytes, FileCache.readFileBuffer(packet, (byte) -127, 80).bytes);
		assertEquals(written, packet.position);
	}
}
