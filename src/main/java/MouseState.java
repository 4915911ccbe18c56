/**
 * Where a component drag started.
 */
final class MouseState {

	/**
	 * The mouse y at the start of the drag (MapRenderer.mouseOriginX is the x).
	 */
	static int baseY;
}
