/**
 * Finds the interface component under the mouse.
 */
final class InterfaceWalker {

	/**
	 * Walks the components of interface interfaceId, drawn in the box from (left, top) to (right,
	 * bottom), for the point (mouseX, mouseY): the component under it goes to HoverState.hoverId,
	 * a tooltip component under it to ErrorWrapper.hoverChild, and its menu entries are added.
	 * area is 0 for the main area, 1 the side panel, 2 and 3 the chat area.
	 */
	static final void processHover(byte check, int area, int mouseY, int mouseX, int interfaceId, int left, int bottom, int right, int top) {
		// An interface that cannot be loaded yet gives no hover and no menu entries this time.
		if (!MapRenderer.loadInterface(-1, interfaceId))
			return;
		HuffmanCodec.renderSceneObjects(mouseX, -1, top, -125, Interfaces.components[interfaceId], mouseY, area, right, 0, 0, left, bottom);
	}
}
