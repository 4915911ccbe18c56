/**
 * The texts typed into the chat-area input boxes: the amount or name dialog, the chat line, the
 * friend/ignore/private-message prompt and the item search.
 */
final class TextInputs {

	/** The amount (or name) box; cleared when the server opens the dialog. */
	static StringNode inputText = TextFactory.create(0, "");
	/** The chat line; a command when it starts with "::". */
	static StringNode commandText = TextFactory.create(0, "");
	/** The prompt box for friend and ignore names and private messages. */
	static StringNode chatText = TextFactory.create(0, "");
	/** The search box. */
	static StringNode searchText = TextFactory.create(0, "");
	/** The empty text the chat line is reset to after a submit. */
	static StringNode resetText = TextFactory.create(0, "");
}
