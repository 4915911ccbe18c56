/**
 * Draws an interface that covers the whole screen.
 */
final class InterfaceRenderer {

	/**
	 * Draws the components of interface interfaceId over the whole 765x503 screen, as the main
	 * interface is drawn.
	 */
	static final void drawInterface(boolean check, byte mode, int interfaceId, NpcDefinition parent) {
		// Always uses the full 765x503 box; check, mode and parent are not passed on.
		ObjectDefinition.placeObject(0, 765, 0, 56, 503, interfaceId, 0);
	}
}
