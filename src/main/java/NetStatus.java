/**
 * Set when writing the keep-alive packet to the connection failed, so no more are sent.
 */
final class NetStatus {

	/**
	 * Once this is set, no more keep-alive packets are written.
	 */
	static boolean errored;
}
