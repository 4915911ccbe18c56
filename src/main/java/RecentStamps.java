/** A 32-entry table emptied with the model cache. */
final class RecentStamps {
	/**
	 * All zero at start; has the same 32 entries as RecentKeys.
	 */
	static long[] stamps = new long[32];
}
