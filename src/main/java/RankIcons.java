/** Prefix put before the names of staff in chat: the crown icon of the chat font. */
final class RankIcons {
	/**
	 * Kept as a tag, so the chat font draws the icon inline before the name.
	 */
	static StringNode adminPrefix = TextFactory.create(0, "<img=1>");
}
