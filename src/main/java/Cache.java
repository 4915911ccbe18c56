/**
 * A hash table of nodes (Buffer) by long key: a power-of-two count of buckets, each a ring with a
 * sentinel. Several nodes may share a key; get returns the first and next the following ones. Also
 * holds the text join helper and a few unrelated statics.
 */
final class Cache {
	private final Buffer[] buckets;
	private final int size;
	private Buffer cursor;
	private long searchKey;

	/**
	 * The script interpreter's int stack.
	 */
	static int[] intStack = new int[1000];
	/**
	 * Current level of each skill, by skill id.
	 */
	static int[] skillLevels = new int[25];
	static boolean altActions;
	static boolean filterEnabled;
	static int chatSetting;
	static int crossState;
	static int delay;
	static int optionCount;

	/**
	 * size must be a power of two, because buckets are picked by masking the key with size - 1.
	 */
	Cache(int size) {
		this.size = size;
		buckets = new Buffer[size];
		for (int i = 0; i < size; i++) {
			Buffer sentinel = buckets[i] = new Buffer();
			sentinel.next = sentinel;
			sentinel.previous = sentinel;
		}
	}

	/**
	 * The first node under key, or null.
	 */
	final Buffer get(int check, long key) {
		searchKey = key;
		// Example: size 1024 and key 5000 give bucket 5000 & 1023 = 904.
		Buffer bucket = buckets[(int) (key & (size - 1))];
		for (cursor = bucket.next; cursor != bucket; cursor = cursor.next) {
			if (cursor.key == key) {
				Buffer found = cursor;
				// The cursor is left after the match, so next continues in the same bucket from
				// there.
				cursor = cursor.next;
				return found;
			}
		}
		cursor = null;
		return null;
	}

	/**
	 * The next node under the key of the last get, or null.
	 */
	final Buffer next(byte check) {
		if (cursor == null)
			return null;
		// next searches with the key of the last get. It returns null once that bucket is done.
		Buffer bucket = buckets[(int) (searchKey & (size - 1))];
		for (; cursor != bucket; cursor = cursor.next) {
			if (cursor.key == searchKey) {
				Buffer found = cursor;
				cursor = cursor.next;
				return found;
			}
		}
		cursor = null;
		return null;
	}

	/**
	 * Adds node under key, taking it out of any bucket or list it was in.
	 */
	final void put(long key, Buffer node, int check) {
		if (node.previous != null)
			node.unlink((byte) -28);
		Buffer bucket = buckets[(int) (key & (size - 1))];
		// A new node goes at the end of its bucket, after older nodes with the same key, so get
		// still returns the oldest.
		node.previous = bucket.previous;
		node.next = bucket;
		node.previous.next = node;
		node.next.previous = node;
		node.key = key;
	}

	/**
	 * Joins the texts into a new string; a null part counts as the text "null".
	 */
	static final StringNode concat(StringNode[] parts, boolean check) {
		int total = 0;
		for (int i = 0; i < parts.length; i++)
			total += parts[i] == null ? 4 : parts[i].length;
		StringNode result = new StringNode();
		result.bytes = new byte[total];
		int offset = 0;
		for (int i = 0; i < parts.length; i++) {
			StringNode part = parts[i];
			if (part == null) {
				for (int j = 0; j < 4; j++)
					result.bytes[offset++] = (byte) "null".charAt(j);
			} else {
				// Only the first length bytes of each part are copied.
				System.arraycopy(part.bytes, 0, result.bytes, offset, part.length);
				offset += part.length;
			}
		}
		result.length = total;
		return result;
	}
}
