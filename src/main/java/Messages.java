/**
 * Text of the title screen's new-user message (screen 3).
 */
final class Messages {

	/**
	 * First line of the new-user message; Names.lastName holds its last line.
	 */
	static StringNode line1 = TextFactory.create(-71, "This client makes no accounts.");
}
