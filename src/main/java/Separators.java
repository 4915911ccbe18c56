/**
 * Separators used when texts are joined.
 */
final class Separators {
	/**
	 * Between a stack size and an item name in an examine message.
	 */
	static StringNode joinText = TextFactory.create(0, " x ");
}
