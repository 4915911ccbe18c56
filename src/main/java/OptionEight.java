/** Counts the option packets sent for menu option eight of a component. */
final class OptionEight {
	/**
	 * Starts at zero; grows by one per option-eight packet sent.
	 */
	static int sendCount;
}
