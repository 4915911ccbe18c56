/**
 * A frame resource that logging out releases.
 */
final class Underlays {

	/** Released when the game frame is unloaded (Trajectory.unloadAll). */
	static IndexedSprite cache;
}
