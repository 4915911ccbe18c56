/**
 * The item being dragged in an inventory component.
 */
final class ItemDrag {

	/**
	 * Mouse x where the drag started.
	 */
	static int startX;
}
