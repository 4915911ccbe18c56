/**
 * The buffer the login block is assembled in before it goes to the server: the connection type,
 * the block length, the revision, the archive checksums and the RSA block built in the outgoing
 * packet buffer.
 */
final class LoginBlock {

	/**
	 * Holds one login block; 5000 bytes is far more than the header, 13 checksums and the RSA
	 * block need.
	 */
	static ByteReader buffer = new ByteReader(5000);
}
