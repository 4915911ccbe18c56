/** The login retry countdown. */
final class NumberText {
	/** Ticks left before a login that the server refused with "world full" is tried again. */
	static int reconnectDelay;
}
