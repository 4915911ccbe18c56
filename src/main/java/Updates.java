/**
 * Counters of the chat-mode reports.
 */
final class Updates {

	/** Counts the chat-mode packets (93) sent after a mode change. */
	static int updateCount;
}
