/**
 * What kind of world the client logs in to.
 */
final class WorldInfo {

	/** Released when the game frame is unloaded (Trajectory.unloadAll). */
	static IndexedSprite cache;
	/** True on a members world; sent in the login block. */
	static boolean membersWorld;
	/** Archive 11 (jingles); its checksum is the twelfth one the login block sends. */
	static Archive scriptIndex;
	/**
	 * The game state the login runs in (LoginState.stage, set by GameConnection.loginTick): 20 a
	 * login (reply 21 waits), 40 a reconnect (block 18, reply 15 picks the session up again).
	 */
	static int worldType;
}
