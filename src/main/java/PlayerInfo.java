/** Login reply data and a type cache emptied at logout. */
final class PlayerInfo {
	/** 1 when the logged-in account is a member. */
	static int memberFlag;
	/**
	 * Starts null; logging out empties it.
	 */
	static PendingQueue cache;
}
