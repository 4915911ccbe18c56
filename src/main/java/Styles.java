/**
 * Chat effect names.
 */
final class Styles {
	/**
	 * Chat effect prefix 6.
	 */
	static StringNode styleLabel = TextFactory.create(0, "flash1:");
}
