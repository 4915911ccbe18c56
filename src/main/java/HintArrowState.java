/**
 * Where inside its tile the hint arrow points, along.
 */
final class HintArrowState {

	/**
	 * 0 south edge, 64 centre, 128 north edge (hint types 2 to 6).
	 */
	static int offsetY;
}
