/**
 * A chat effect prefix.
 */
final class Groups {

	/**
	 * Chat effect number 5.
	 */
	static StringNode groupLabel = TextFactory.create(0, "slide:");
}
