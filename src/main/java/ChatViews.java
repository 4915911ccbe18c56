/**
 * The off-screen view that the chat area is drawn into.
 */
final class ChatViews {

	/** 479x96 view behind the chat box. */
	static BaseSprite chatAreaView;
}
