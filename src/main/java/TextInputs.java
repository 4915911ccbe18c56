/**
 * The texts typed into the chat-area input boxes: the amount or name dialog, the chat line, the
 * friend/ignore/private-message prompt and the item search.
 */
final class TextInputs {

	/** The amount (or name) box; cleared when the server opens the dialog. */
	static StringNode inputText = TextStrings.blankLabel;
	/** The chat line; a command when it starts with "::". */
	static StringNode commandText = TextStrings.blankLabel;
	/** The prompt box for friend and ignore names and private messages. */
	static StringNode chatText = TextStrings.blankLabel;
	/** The search box. */
	static StringNode searchText = TextStrings.blankLabel;
	/** The empty text the chat line is reset to after a submit. */
	static StringNode resetText = TextStrings.blankLabel;
}
