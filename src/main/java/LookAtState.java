/**
 * The camera look-at target set by packet 76.
 */
final class LookAtState {

	/**
	 * How far above the ground at the target tile the camera looks.
	 */
	static int height;
}
