/**
 * The chat message history (newest first, 100 lines), and minimap function icons.
 */
final class BufferAllocator {
	/**
	 * Type of each line: 0 game message, 2 public chat, 3 private from, 4 trade request,
	 * 5 private-message status, 6 private to, 7 private from a moderator, 8 duel request.
	 */
	static int[] messageTypes = new int[100];
	static StringNode[] messageNames = new StringNode[100];
	static StringNode[] messageTexts = new StringNode[100];
	/**
	 * Minimap function icons, by function id.
	 */
	static Sprite[] mapIconSprites = new Sprite[100];
	static int useCount;

	/**
	 * Adds a line at the top of the history and asks for the chat area to be redrawn.
	 */
	static final void addMessage(int type, StringNode name, byte check, StringNode text) {
		// Copies from the bottom up, so no line is overwritten before it moves. The oldest line,
		// index 99, falls off.
		for (int i = 99; i > 0; i--) {
			messageTypes[i] = messageTypes[i - 1];
			messageNames[i] = messageNames[i - 1];
			messageTexts[i] = messageTexts[i - 1];
		}
		messageTypes[0] = type;
		messageNames[0] = name;
		messageTexts[0] = text;
		InputState.redrawChat = true;
	}
}
