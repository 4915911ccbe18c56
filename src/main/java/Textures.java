/**
 * The config archive and a frame resource that logging out releases.
 */
final class Textures {

	/** Archive 2 (config); its checksum is the third one the login block sends. */
	static Archive textureIndex;
	/** Released when the game frame is unloaded (Trajectory.unloadAll). */
	static IndexedSprite cache;
}
