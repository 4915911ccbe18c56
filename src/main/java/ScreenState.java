/**
 * Art of the game screen.
 */
final class ScreenState {
	/**
	 * Background of the chat box.
	 */
	static IndexedSprite chatBackImage;
}
