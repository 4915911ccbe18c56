/**
 * Where an item drag started.
 */
final class DragSource {

	/** Interface component the dragged item came from. */
	static int widgetId = 0;
}
