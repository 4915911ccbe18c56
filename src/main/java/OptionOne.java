/** Counts the option packets sent for menu option one of a component. */
final class OptionOne {
	/**
	 * Starts at zero; grows by one per option-one packet sent.
	 */
	static int sendCount;
}
