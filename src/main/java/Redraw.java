/** The component hovered in the chat area, -1 for none; a change redraws the chat box. */
final class Redraw {
	/**
	 * -1 at start, so the first component hovered counts as a change.
	 */
	static int lastChild = -1;
}
