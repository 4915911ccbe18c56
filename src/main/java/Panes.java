/** An image buffer of the game frame's border. */
final class Panes {
	/**
	 * Starts null until a border buffer is assigned.
	 */
	static BaseSprite borderView;
}
