/**
 * The component hovered in the chat area last frame, or -1.
 */
final class ChatHover {
	/**
	 * Starts at -1, so the first frame counts as no hover.
	 */
	static int lastId = -1;
}
