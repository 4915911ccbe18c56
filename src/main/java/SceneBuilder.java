/**
 * Builds the scene of a loaded region.
 */
final class SceneBuilder {
	/**
	 * Zone y (8-tile unit) of the region's centre.
	 */
	static int regionY;

	/**
	 * Builds the scene from the decoded region: tile lighting, underlay and overlay blending,
	 * tile models, bridges (plane shift) and occluders, for every plane.
	 */
	static void build(int check, Scene scene, CollisionMap[] maps) {
		throw new UnsupportedOperationException("issue 7: build the scene tiles, lighting and occluders of the region");
	}
}
