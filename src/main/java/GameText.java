/**
 * Counts names sent from the name prompt.
 */
final class GameText {

	/**
	 * Starts at 0 when the class loads.
	 */
	static int sentCount;
}
