/**
 * A line of the title screen's new-account text.
 */
final class Hints {

	/**
	 * The third line of the title screen's new-account text.
	 */
	static StringNode line3 = TextFactory.create(0, "then come back here and log in");
}
