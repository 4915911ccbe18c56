/** Counts the option-nine packets. */
final class OptionNine {
	/**
	 * Starts at zero; grows by one per option-nine packet sent.
	 */
	static int sendCount;
}
