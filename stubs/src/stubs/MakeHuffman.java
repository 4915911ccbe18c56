package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.PriorityQueue;

/**
 * Stand-in for the game's chat Huffman table ("huffman", archive 10): writes
 * stubs/data/10/1-huffman/0, one code length (bits) per byte value 0 to 255, in the form
 * HuffmanCodec(byte[]) reads (ModelDefinition.cacheTable). The lengths are those of a Huffman
 * tree over the letter counts of a sample of chat text, every byte value counted at least once,
 * so common letters take few bits and any byte can be sent. Also codes text the way the
 * client's HuffmanCodec.encodeBytes does, for the game-server stand-in's messages.
 * Run: java -cp target/classes:target/test-classes stubs.MakeHuffman [data dir]
 */
public final class MakeHuffman {

	private static final String SAMPLE = "hello there, how are you doing today? i am fine thanks. "
			+ "anyone want to trade? selling logs and ores, buying runes. where is the bank? "
			+ "follow me, it is just north of the castle. lol that was close, nearly died to the goblin! "
			+ "can i have some coins please? no thanks. see you later, bye. what level are you now? "
			+ "I just got 40 attack! Nice one. Let's go fishing at the lake east of town. ok :) "
			+ "THE QUICK BROWN FOX JUMPS OVER THE LAZY DOG 0123456789 - + = / . , ! ? ' \" ( ) : ;";

	public static void main(String[] args) throws IOException {
		File data = new File(args.length > 0 ? args[0] : "stubs/data");
		File group = new File(data, "10/1-huffman");
		group.mkdirs();
		Files.write(new File(group, "0").toPath(), lengths());
	}

	/** The code length of each byte value. */
	static byte[] lengths() {
		long[] counts = new long[256];
		for (int c = 0; c < 256; c++) {
			counts[c] = 1;
		}
		for (byte b : SAMPLE.getBytes(StandardCharsets.ISO_8859_1)) {
			counts[b & 0xff] += 40;
		}
		// Nodes: 0-255 leaves, then inner nodes; ties go to the older node.
		int[] parent = new int[511];
		long[] weight = new long[511];
		PriorityQueue<Integer> queue = new PriorityQueue<Integer>(
				(a, b) -> weight[a] != weight[b] ? Long.compare(weight[a], weight[b]) : Integer.compare(a, b));
		for (int c = 0; c < 256; c++) {
			weight[c] = counts[c];
			queue.add(c);
		}
		for (int next = 256; queue.size() > 1; next++) {
			int a = queue.poll();
			int b = queue.poll();
			weight[next] = weight[a] + weight[b];
			parent[a] = parent[b] = next;
			queue.add(next);
		}
		int root = queue.poll();
		byte[] lengths = new byte[256];
		for (int c = 0; c < 256; c++) {
			int depth = 0;
			for (int node = c; node != root; node = parent[node]) {
				depth++;
			}
			lengths[c] = (byte) depth;
		}
		return lengths;
	}

	/** The table the update server serves (stubs.data, default stubs/data). */
	static byte[] served() throws IOException {
		return Files.readAllBytes(new File(System.getProperty("stubs.data", "stubs/data"), "10/1-huffman/0").toPath());
	}

	/**
	 * The codewords of lengths, assigned as HuffmanCodec(byte[]) assigns them: in byte order,
	 * each the next free code of its length, left-aligned in 32 bits.
	 */
	static int[] codewords(byte[] lengths) {
		int[] codes = new int[lengths.length];
		int[] next = new int[33];
		for (int i = 0; i < lengths.length; i++) {
			int b = lengths[i];
			if (b == 0) {
				continue;
			}
			int code = next[b];
			codes[i] = code;
			int mask = 1 << 32 - b;
			int nextCode;
			if ((code & mask) != 0) {
				nextCode = next[b - 1];
			} else {
				nextCode = code | mask;
				for (int k = b - 1; k >= 1 && next[k] == code; k--) {
					int bit = 1 << 32 - k;
					if ((next[k] & bit) != 0) {
						next[k] = next[k - 1];
						break;
					}
					next[k] |= bit;
				}
			}
			next[b] = nextCode;
			for (int k = b + 1; k <= 32; k++) {
				if (next[k] == code) {
					next[k] = nextCode;
				}
			}
		}
		return codes;
	}

	/**
	 * Text (at most 80 bytes) as FileCache.readFileBuffer reads it: a smart byte count, then the
	 * bytes' codes, most significant bit first.
	 */
	static byte[] encode(byte[] lengths, byte[] text) {
		int length = Math.min(text.length, 80);
		int[] codes = codewords(lengths);
		byte[] out = new byte[2 + length * 4];
		int pos = 0;
		out[pos++] = (byte) length; // below 128: a one-byte smart
		int bit = pos * 8;
		for (int i = 0; i < length; i++) {
			int c = text[i] & 0xff;
			for (int j = 0; j < lengths[c]; j++, bit++) {
				if ((codes[c] << j) < 0) {
					out[bit >> 3] |= (byte) (0x80 >> (bit & 7));
				}
			}
		}
		return java.util.Arrays.copyOf(out, (bit + 7) / 8);
	}
}
