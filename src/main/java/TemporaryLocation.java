/**
 * The ground items lying on a scene tile: up to three renderables (the top item and the next
 * two), drawn at the tile centre.
 */
final class TemporaryLocation {

	/**
	 * World position of the pile: x and z of the tile centre, y the ground height.
	 */
	int posX;
	int posY;
	int posZ;
	/**
	 * Uid of the pile, reported when it is picked.
	 */
	int tag;
	/**
	 * How far the pile is raised: the tallest top of the flagged locs on the tile, 0 when none.
	 */
	int heightOffset;
	/**
	 * Drawn in this order: the top item, then the next two below it.
	 */
	Renderable first;
	Renderable second;
	Renderable third;
}
