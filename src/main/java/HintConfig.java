/**
 * The player a hint arrow points at.
 */
final class HintConfig {

	/**
	 * Index of the player for hint type 10.
	 */
	static int resetFlag;
}
