/** The chat effect prefix with index 9. */
final class Regions {
	/**
	 * The trailing colon is part of the prefix.
	 */
	static StringNode regionLabel = TextFactory.create(0, "glow1:");
}
