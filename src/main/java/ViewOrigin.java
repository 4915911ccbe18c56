/**
 * The absolute tile coordinates of the loaded area's south-west corner (y part).
 */
final class ViewOrigin {

	/**
	 * Adding a local tile y gives the absolute y.
	 */
	static int baseY;
}
