/**
 * Counts and ids of received chat messages.
 */
final class MessageLog {

	/**
	 * Messages added since the chat was last drawn.
	 */
	static int newMessages;

	/**
	 * The next slot of Cursor.recentMessageIds, a ring of the last 100 message ids.
	 */
	static int nextIndex;
}
