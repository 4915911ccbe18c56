/**
 * Array helpers and a running flag.
 */
final class ArrayUtil {
	static boolean running;

	/**
	 * Copies length bytes, as System.arraycopy.
	 */
	static final void arraycopy(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
		// Overlapping ranges within one array copy correctly, as System.arraycopy guarantees.
		System.arraycopy(src, srcPos, dst, dstPos, length);
	}
}
