/**
 * Geometry of interface components.
 */
final class SceneGeometry {
	/**
	 * Returns the component's absolute screen position: [0] x, [1] y.
	 */
	static int[] boundsOf(NpcDefinition component, int check) {
		throw new UnsupportedOperationException("issue 9: compute the absolute screen position of the component");
	}
}
