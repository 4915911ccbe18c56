/**
 * Builds the icon sprites of items for interface components.
 */
final class SpriteLoader {

	/**
	 * Returns the 32x32 icon of the item: its model drawn from the item type's view angles, with
	 * the stack size written on it when the item stacks, outlined (1 black, 2 white) and with a
	 * drop shadow of the given colour (0 for none); null while the model is not loaded.
	 */
	static Sprite loadSpriteById(int count, byte check, boolean noted, int itemId, int shadowColor, int outline) {
		throw new UnsupportedOperationException("issue 8: render the item model into its 32x32 icon sprite");
	}
}
