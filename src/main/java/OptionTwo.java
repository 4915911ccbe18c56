/** Counts the option packets sent for menu option two of a component. */
final class OptionTwo {
	/**
	 * Starts at zero; grows by one per option-two packet sent.
	 */
	static int sendCount;
}
