/**
 * Holds the pending request for the game socket that the platform layer opens.
 */
final class Requests {
	/**
	 * The open-socket request in flight; null when none is pending. Its status becomes 1 when
	 * the socket is open (result holds it) and 2 when the attempt failed.
	 */
	static UrlRequest socketRequest;
}
