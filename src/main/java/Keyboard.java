/**
 * Which keys are held down, by the game's key code.
 */
final class Keyboard {

	static boolean[] pressed = new boolean[128];
}
