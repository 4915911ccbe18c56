/**
 * Connection settings of the game server.
 */
final class ServerConfig {
	/**
	 * Port of the next connection attempt; login alternates between the main and the alternate
	 * port when a connection fails.
	 */
	static int port = TextStrings.bufferSize;

	static {
		// The game server's ports are settings: client.port, and client.port2 (by default the
		// same) for the retry.
		TextStrings.bufferSize = port = Integer.getInteger("client.port", 43594);
		// The retry port defaults to the main port, so both attempts use one port unless
		// client.port2 is set.
		Ports.alternate = Integer.getInteger("client.port2", port);
	}
	/**
	 * Failed attempts made with the current login; one retry is allowed.
	 */
	static int retryCount;
}
