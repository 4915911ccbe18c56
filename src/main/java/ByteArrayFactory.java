/**
 * Makes byte arrays.
 */
final class ByteArrayFactory {
	static final byte[] create(int check, int size) {
		// Java fills the new array with zeros.
		return new byte[size];
	}
}
