/**
 * An area id; while it is not -1, a finished region build enters client state 35 instead of 30.
 */
final class AreaState {
	/**
	 * The default -1 means no area is set.
	 */
	static int currentArea = -1;
}
