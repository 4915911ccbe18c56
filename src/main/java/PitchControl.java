/** Speed at which the arrow keys turn the camera pitch. */
final class PitchControl {
	/**
	 * Starts at zero, so the arrow keys do not turn the pitch until it is set.
	 */
	static int velocity;
}
