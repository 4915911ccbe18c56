/**
 * The interface drawn over the whole game view while OverlayState.showOverlay is set.
 */
final class MouseInput {

	/**
	 * Starts at -1, the value the interface ids here use for none.
	 */
	static int overlayComponent = -1;
}
