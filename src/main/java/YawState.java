/**
 * The yaw (0-2047) the scene is drawn with.
 */
final class YawState {

	/**
	 * A full turn is 2048, so 512 is a quarter turn.
	 */
	static int cameraYaw;
}
