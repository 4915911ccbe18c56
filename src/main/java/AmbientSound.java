/**
 * A sound source of the scene (a scenery object with sounds): a looping effect and/or random
 * effects played after random delays, heard within range of its tile box on its plane.
 * Also the step of the scene build that adds the players.
 */
final class AmbientSound extends Buffer {
	int plane;
	/**
	 * Tile box in fine units (128 per tile).
	 */
	int minX;
	int maxX;
	int minY;
	int maxY;
	/**
	 * Distance in fine units at which the volume reaches 0.
	 */
	int range;
	/**
	 * Looping effect id, or -1.
	 */
	int soundId = -1;
	/**
	 * Effects played one at a time after random delays, or null.
	 */
	int[] randomSoundIds;
	int minDelay;
	int maxDelay;
	/**
	 * Time left before the next random effect.
	 */
	int delay;
	ToneMixer loopStream;
	ToneMixer randomStream;

	/**
	 * Adds the players to the scene as renderables: with priority true only those drawn first
	 * (the local player and the followed one), else the others.
	 */
	static final void addPlayersToScene(boolean priority, int check) {
		if (priority) {
			// The local player goes in under index 2047; the others below use their own player
			// index.
			MobList.addToScene(MapRenderer.localEntity, 2047, 0, 1);
			return;
		}
		// ObjectDefinition.unusedIndex acts as the number of filled entries of
		// SceneList.entityIndices.
		for (int i = 0; i < ObjectDefinition.unusedIndex; i++) {
			int index = SceneList.entityIndices[i];
			MobList.addToScene(PlayerList.players[index], index, 0, 1);
		}
	}
}
