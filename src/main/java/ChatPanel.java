/**
 * Counter of the chat box.
 */
final class ChatPanel {

	/** Counts the interface button messages handled. */
	static int messageCount = 0;
}
