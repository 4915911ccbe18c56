/**
 * State of the chat box area.
 */
final class ChatState {

	/** Interface shown in place of the chat box (a dialogue), -1 for none. */
	static int backInterface = -1;
}
