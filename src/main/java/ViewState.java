/**
 * The camera's x and the y of the point it looks at, and the per-tick update of spot animations.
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
		throw new UnsupportedOperationException("issue 8: advance the spot animations and add them to the scene");
	}
}
