/**
 * The client's game state: 0 and 5 loading, 10 the title screen, 20 logging in, 25 a region
 * loading, 30 in the game, 35 in the game with a main interface open, 40 the connection lost.
 */
final class LoginState {

	/**
	 * A successful redirect while reconnecting (40) sets this back to 30, in the game.
	 */
	static int stage;
}
