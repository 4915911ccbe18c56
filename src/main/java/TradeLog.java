/**
 * Counters of the frame-area click handler.
 */
final class TradeLog {

	/** Counts the calls of FileCache's click handler. */
	static int requestCount;
}
