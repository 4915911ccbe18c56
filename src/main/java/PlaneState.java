/** The lowest plane that holds anything in the region being built. */
final class PlaneState {
	/**
	 * 99 lies above every plane from 0 to 3, so the first plane found lowers it.
	 */
	static int lowestPlane = 99;
}
