/**
 * The arrow-key camera turn: the yaw changes by velocity / 2 each tick.
 */
final class YawControl {

	/**
	 * Halved each tick: a velocity of 6 turns the yaw by 3.
	 */
	static int velocity;
}
