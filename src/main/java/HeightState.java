/**
 * A coordinate of the camera.
 */
final class HeightState {

	/**
	 * Camera height the scene is drawn from; a camera shake adds to it for one frame.
	 */
	static int cameraZ;
}
