/**
 * Reads the script argument lists of interface components, and holds chat-box and music state.
 */
final class StreamHelper {

	/**
	 * Set when music is switched off; the title song is then not started.
	 */
	static boolean disabled;

	/**
	 * Reads an argument list: u8 count (0 means no list, null), then per argument a u8 type and
	 * the value: 0 an s32 (returned as an Integer), 1 a zero-terminated string (a StringNode). The first
	 * argument is the script id.
	 */
	static Object[] readArgs(int check, ByteReader reader) {
		int count = reader.readUnsignedByte(-1025);
		// A count of 0 gives null rather than an empty array, so callers have to test for null.
		if (count == 0)
			return null;
		Object[] args = new Object[count];
		for (int index = 0; index < count; index++) {
			// Only types 0 and 1 are read; any other throws, and the whole list is lost.
			int type = reader.readUnsignedByte(-1025);
			if (type == 0)
				args[index] = Integer.valueOf(reader.readIntMixed(false));
			else if (type == 1)
				args[index] = reader.readString(1);
			else
				throw new IllegalStateException("bad argument type " + type);
		}
		return args;
	}
}
