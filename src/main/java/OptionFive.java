/** Counts the option packets sent for menu option five of a component. */
final class OptionFive {
	/**
	 * Starts at zero; grows by one per option-five packet sent.
	 */
	static int sendCount;
}
