/**
 * Input state checked by the text input handlers.
 */
final class Selection {

	/**
	 * Interface open over the game while text is typed; -1 when none.
	 */
	static int lastSelected = -1;
}
