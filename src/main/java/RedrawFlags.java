/** Set when a script asks for the interfaces to be drawn again. */
final class RedrawFlags {
	/**
	 * False at start, so nothing is redrawn until a script asks.
	 */
	static boolean requested;
}
