/**
 * Drag state of an inventory item.
 */
final class DragFlags {

	/** Set once the dragged item has moved far enough to count as a drag. */
	static boolean moved = false;
}
