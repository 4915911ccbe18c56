/**
 * Puts the NPCs into the scene for the coming frame.
 */
final class MobList {

	/**
	 * Adds each NPC of the local list whose priority matches (true: the ones drawn on top) to
	 * the scene at its position and height.
	 */
	static final void addNpcsToScene(boolean priority, int check) {
		throw new UnsupportedOperationException(
				"issue 8: for each NPC in MapState.count/ClientStateHandler.renderOrder with the given priority, add it to the scene at its tile height");
	}
}
