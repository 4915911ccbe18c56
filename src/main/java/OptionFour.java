/** Counts the option packets sent for menu option four of a component. */
final class OptionFour {
	/**
	 * Starts at zero; grows by one per option-four packet sent.
	 */
	static int sendCount;
}
