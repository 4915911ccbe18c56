/** The port tried when the first game port cannot be reached. */
final class Ports {
	/**
	 * Zero until an alternate port is set.
	 */
	static int alternate;
}
