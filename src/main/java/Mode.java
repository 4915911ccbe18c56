/**
 * The third chat setting (trade/compete), and the flag that the chat settings changed.
 */
final class Mode {

	/**
	 * Set when the chat settings were changed and reported to the server.
	 */
	static boolean enabled;

	/**
	 * The third chat setting byte, sent with packet 93.
	 */
	static int modeValue;
}
