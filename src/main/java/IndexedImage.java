/**
 * Scratch arrays of the region builder.
 */
final class IndexedImage {

	/**
	 * Running saturation sums along one row of tiles while underlay colours are blended.
	 */
	static int[] blendSaturation;
}
