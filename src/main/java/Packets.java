/** Two of the archives whose checksums the login block sends (positions 0 and 8). */
final class Packets {
	/** Archive 0: animation frames. */
	static Archive configIndex;
	/** Archive 8: sprites. */
	static Archive soundIndex;
}
