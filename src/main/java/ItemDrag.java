/**
 * The item being dragged in an inventory component.
 */
final class ItemDrag {

	/**
	 * Component the drag started in.
	 */
	static int sourceWidgetId;

	/**
	 * Mouse x where the drag started.
	 */
	static int startX;
}
