/**
 * Client configuration values.
 */
final class ClientConfig {

	/**
	 * The login RSA key's modulus. The login passes it as the second argument of
	 * ByteReader.encryptRsa, which is the modulus there (the name is the caller's); the public
	 * exponent (65537) comes as the third. Only the server holds the private key.
	 */
	static java.math.BigInteger rsaExponent = new java.math.BigInteger(
			"115991052278535222595340948119305241551066726659797386956390472221444629845731593662476253759428265274864424703861847424032867445815658829253950397191035089795483850174231492732976798008121721718269446586392263790278981855788433117977285927586243768778283080627068076778552921844345757672940362844979858399393");
}
