/**
 * Chat filter settings sent by the server.
 */
final class ChatSettings {

	/** Set when the chat-mode strip under the chat box must be redrawn. */
	static boolean redrawRequested = false;

	/** Chat effects setting (varp type 6): 0 shows the colour and motion effects of chat, 1 hides them. */
	static int chatEffects = 0;
}
