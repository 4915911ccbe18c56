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
	/** The world type: 40 makes a reconnect (login answer 15) count as a full login. */
	static int worldType;
}
