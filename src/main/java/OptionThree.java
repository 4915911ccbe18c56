/** Counts the option packets sent for menu option three of a component. */
final class OptionThree {
	/**
	 * Starts at zero; grows by one per option-three packet sent.
	 */
	static int sendCount;
}
