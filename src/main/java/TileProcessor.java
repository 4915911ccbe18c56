/**
 * Steps that follow the building of a region.
 */
final class TileProcessor {

	/** Number of entries in the recent-key tables (RecentKeys, RecentStamps). */
	static int count;

	static final void finish(int check) {
		throw new UnsupportedOperationException("issue 12: re-apply the queued loc changes (GameState.pendingSpawns) to the newly built region");
	}
}
