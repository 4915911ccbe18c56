/**
 * A frame resource that logging out releases.
 */
final class Varbits {

	/** Released when the game frame is unloaded (Trajectory.unloadAll). */
	static IndexedSprite cache;
}
