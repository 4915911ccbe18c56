/**
 * Checks the interface drawn over the whole screen.
 */
final class InterfaceCounter {

	/**
	 * Returns how many components the full-screen overlay interface (MouseInput.overlayComponent)
	 * has; 0 (none, or not loaded while loadMissing is false) turns the overlay off.
	 */
	static final int countOpen(boolean loadMissing, boolean check, int parent) {
		int id = MouseInput.overlayComponent;
		// With loadMissing true the loaded table is not consulted, so loadInterface may load it
		// now.
		if (id < 0 || !loadMissing && (InterfaceState.loaded == null || id >= InterfaceState.loaded.length
				|| !InterfaceState.loaded[id]))
			return 0;
		// Only non-null component slots are counted.
		if (!MapRenderer.loadInterface(-1, id))
			return 0;
		int count = 0;
		for (NpcDefinition component : Interfaces.components[id])
			if (component != null)
				count++;
		return count;
	}
}
