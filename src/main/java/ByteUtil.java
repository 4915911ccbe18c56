/**
 * Byte helpers.
 */
final class ByteUtil {
	/**
	 * value & mask: with 255 it reads a signed byte as 0..255.
	 */
	static final int mask(int mask, byte value) {
		// Example: value -1 with mask 255 gives 255.
		return value & mask;
	}
}
