/**
 * Connection settings of the game server.
 */
final class ServerConfig {
	/**
	 * Port of the next connection attempt; login alternates between the main and the alternate
	 * port when a connection fails.
	 */
	static int port = TextStrings.bufferSize;
	/**
	 * Failed attempts made with the current login; one retry is allowed.
	 */
	static int retryCount;
}
