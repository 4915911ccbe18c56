/** The cache of decoded varp types. */
final class OptionCaches {
	/**
	 * Created once when the class loads and shared by every varp lookup.
	 */
	static PendingQueue optionCache = new PendingQueue(64);
}
