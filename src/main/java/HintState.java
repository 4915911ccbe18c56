/**
 * The tile a hint arrow points at.
 */
final class HintState {

	/**
	 * World tile y of the hint for types 2 to 6.
	 */
	static int tileY;
}
