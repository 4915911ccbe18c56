/**
 * The interface component under the mouse.
 */
final class HoverState {

	/**
	 * Id of the component found by the last hover walk, -1 for none.
	 */
	static int hoverId = -1;
}
