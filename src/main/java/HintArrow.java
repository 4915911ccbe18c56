/**
 * Where inside its tile the hint arrow points, across.
 */
final class HintArrow {

	/**
	 * 0 west edge, 64 centre, 128 east edge (hint types 2 to 6).
	 */
	static int offsetX;
}
