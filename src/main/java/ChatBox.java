/**
 * The chat area's menu.
 */
final class ChatBox {
	/**
	 * Adds the menu entries for the chat line under the mouse (y and x relative to the chat area):
	 * the name options of the player who wrote it.
	 */
	static final void buildMenu(int y, boolean check, int x) {
		throw new UnsupportedOperationException("issue 10: menu entries for the chat line at y " + y);
	}
}
