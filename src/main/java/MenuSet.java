/**
 * A chat colour prefix.
 */
final class MenuSet {

	/**
	 * The chat colour prefix with index 3.
	 */
	static StringNode menuLabel = TextFactory.create(-87, "cyan:");
}
