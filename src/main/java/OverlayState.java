/** Set while the overlay drawn over the game view must be shown. */
final class OverlayState {
	/**
	 * False at start, so the overlay stays hidden until it is set.
	 */
	static boolean showOverlay;
}
