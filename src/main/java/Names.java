/**
 * The last line of the title screen's new-user message (screen 3).
 */
final class Names {

	/**
	 * Last line of the new-user message; Messages.line1 holds its first.
	 */
	static StringNode lastName = TextFactory.create(-78, "as an existing user.");
}
