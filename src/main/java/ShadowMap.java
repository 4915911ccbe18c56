/**
 * Shadow strength under locs, per plane and tile corner.
 */
final class ShadowMap {
	/**
	 * Darkening applied to the tile lighting: 50 under walls and solid locs, up to the loc's own
	 * shade under large objects.
	 */
	static byte[][][] shadowGrid;
}
