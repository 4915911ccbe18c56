/**
 * The amplitude of the camera shake on each of the five axes.
 */
final class ShakeData {
	/**
	 * Amplitude per axis (0 x, 1 height, 2 z, 3 yaw, 4 pitch).
	 */
	static int[] shakeAmplitude = new int[5];
}
