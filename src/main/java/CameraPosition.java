/**
 * The selected component of an item use, and the refresh of an interface.
 */
final class CameraPosition {
	/**
	 * Slot of the item selected for use, sent back with the target.
	 */
	static int selectedWidget;

	/**
	 * Resets the components of interface interfaceId (animations, scroll positions) for a fresh
	 * display.
	 */
	static final void apply(NpcDefinition[] components, int interfaceId, int first, boolean all, int check) {
		throw new UnsupportedOperationException("issue 9: refresh interface " + interfaceId);
	}
}
