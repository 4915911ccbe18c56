/**
 * Login statics: the RSA exponent of the login block, and a retry text.
 */
final class Buffers {
	/**
	 * The public exponent of the login block's RSA step (the modulus is ClientConfig's).
	 */
	static java.math.BigInteger rsaExponent = new java.math.BigInteger("65537");

	static StringNode secondsSuffix = TextFactory.create(25, " sec.");

	/**
	 * A game frame image set that Trajectory.unloadAll releases.
	 */
	static IndexedSprite[] cache;
}
