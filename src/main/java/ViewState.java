/**
 * The camera's x and the y of the point it looks at, and the per-frame update of spot animations.
 */
final class ViewState {

	/** Camera position x (fine units, 128 a tile). */
	static int cameraX;
	/** The y of the point the camera follows (fine units); eases toward the local player. */
	static int focusY;

	/**
	 * Advances the spot animations (graphics on tiles) and adds the live ones to the scene.
	 */
	static final void updateSpotAnimations(boolean check) {
		// Passes the cycles since the last update; max keeps the step from going negative.
		SpotAnimationObject.updateAll(Math.max(0, GameState.cycle - lastSpotCycle));
		lastSpotCycle = GameState.cycle;
	}

	/** The cycle of the last spot animation update. */
	private static int lastSpotCycle;
}
