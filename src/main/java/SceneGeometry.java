/**
 * Geometry of interface components.
 */
final class SceneGeometry {
	/**
	 * Returns the component's position in its area's view, as drawWidgetTree draws it: [0] x,
	 * [1] y, its own offset plus each parent's, less each parent's scroll (stance x, pitch y).
	 */
	static int[] boundsOf(NpcDefinition component, int check) {
		int x = component.width;
		int y = component.bodyWidth;
		// Walks up to the root. Example: offset 10 inside a parent at width 100 with stance 30
		// gives 10 + 70 = 80.
		for (NpcDefinition parent = MapGrid.findNpc(component, 119); parent != null; parent = MapGrid.findNpc(parent, 119)) {
			x += parent.width - parent.stance;
			y += parent.bodyWidth - parent.pitch;
		}
		return new int[] { x, y };
	}
}
