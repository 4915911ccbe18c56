/**
 * The game's running state.
 */
final class GameState {

	/**
	 * Counts the game loop's ticks.
	 */
	static int cycle;
}
