/**
 * A frame resource that logging out releases.
 */
final class WorldObjects {

	/** Released when the game frame is unloaded (Trajectory.unloadAll). */
	static IndexedSprite cache;
}
