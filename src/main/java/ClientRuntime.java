/**
 * Per-frame updates of the game world objects that are not actors.
 */
final class ClientRuntime {

	/**
	 * Advances the projectiles in flight, drops the finished ones and adds the rest to the scene.
	 */
	static final void updateProjectiles(byte mode) {
		throw new UnsupportedOperationException("issue 8: advance projectiles (Trajectory), remove expired ones, add the rest to the scene");
	}
}
