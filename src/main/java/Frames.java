/**
 * Statics of the chat command handler and one game-frame panel.
 */
final class Frames {

	/**
	 * Counts amounts sent from the amount prompt.
	 */
	static int frameIndex;

	/**
	 * Chat colour prefix number 10.
	 */
	static StringNode renderLabel = TextFactory.create(0, "glow2:");

	/**
	 * The panel made from the third game-frame border sprite.
	 */
	static BaseSprite borderView;
}
