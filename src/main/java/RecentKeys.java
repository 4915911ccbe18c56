/** A 32-entry key table emptied with the model cache. */
final class RecentKeys {
	/**
	 * All zero at start; has the same 32 entries as RecentStamps.
	 */
	static long[] keys = new long[32];
}
