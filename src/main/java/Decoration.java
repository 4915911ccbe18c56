/**
 * A ground decoration on a scene tile: one renderable at the tile centre.
 */
final class Decoration {

	/** Fine coordinates (128 per tile) of the tile centre, and the ground height. */
	int posX;
	int posY;
	/**
	 * posZ holds the ground height, and posX and posY are horizontal.
	 */
	int posZ;

	Renderable renderable;

	/** The loc uid (see SceneLocRenderer.placeLoc). */
	int tag;

	/** Type and rotation bits of the loc. */
	int kind;
}
