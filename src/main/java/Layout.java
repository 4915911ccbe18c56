/**
 * Panels of the game frame and the route finder's distance table.
 */
final class Layout {

	/**
	 * Name of the first game-frame border sprite.
	 */
	static StringNode borderName = TextFactory.create(0, "backleft1");

	/**
	 * The panel under the bottom tab row, 269x37 at (496, 466).
	 */
	static BaseSprite bottomTabArea;

	/**
	 * Route finder distances per tile.
	 */
	static int[][] pathDistances;
}
