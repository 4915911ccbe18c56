/**
 * Login statics: the server seed and the rights byte, and an image released on logout.
 */
final class ArchiveIndex {
	/**
	 * The 8-byte seed the server sends before the login block.
	 */
	static long serverSeed;

	/**
	 * Rights of the logged-in player: 0 normal, 1 moderator, 2 administrator.
	 */
	static int playerRights;

	/**
	 * A game frame image set that Trajectory.unloadAll releases.
	 */
	static IndexedSprite[] cache;
}
