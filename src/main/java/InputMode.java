/**
 * Where a walk click puts the cross marker.
 */
final class InputMode {

	/**
	 * False: at the mouse position; true: at the stored target.
	 */
	static boolean useTarget;
}
