/**
 * The selected component of an item use, and the refresh of an interface.
 */
final class CameraPosition {
	/**
	 * Slot of the item selected for use, sent back with the target.
	 */
	static int selectedWidget;

	/**
	 * Resets the components of interface interfaceId (components, or the loaded interface when
	 * null) from index first on for a fresh display: each model animation restarts at its first
	 * frame (depth, combatLevel: PendingQueue's frame step) and each container scrolls back to the
	 * top left (stance, pitch); all also resets their script-made children (subModels).
	 */
	static final void apply(NpcDefinition[] components, int interfaceId, int first, boolean all, int check) {
		if (components == null) {
			// When no components are given, the interface is loaded first. If it cannot be loaded,
			// nothing is reset.
			if (!MapRenderer.loadInterface(-1, interfaceId))
				return;
			components = Interfaces.components[interfaceId];
		}
		// A negative first starts at 0.
		for (int i = Math.max(first, 0); i < components.length; i++) {
			NpcDefinition component = components[i];
			if (component == null)
				continue;
			component.depth = 0;
			component.combatLevel = 0;
			// Only components of opcode 0 scroll back. The others keep their stance and pitch.
			if (component.opcode == 0) {
				component.stance = 0;
				component.pitch = 0;
			}
			if (all && component.subModels != null)
				apply(component.subModels, interfaceId, 0, true, check);
		}
	}
}
