/**
 * Direction tables and the rotation of scenery positions inside a template chunk.
 */
final class MapRotation {

	/**
	 * The facing (2048 steps a turn) for each of the eight 3-bit directions of the player update:
	 * 0 north-west, 1 north, 2 north-east, 3 west, 4 east, 5 south-west, 6 south, 7 south-east.
	 * The facing points from the actor toward that neighbour, measured the way
	 * ByteReader.updateEntityFacing measures it: atan2 of (own - target) y over x, so 0 faces west,
	 * 512 south, 1024 east and 1536 north.
	 */
	static int[] directions = { 1792, 1536, 1280, 0, 1024, 256, 512, 768 };

	/**
	 * The y of a scenery object inside an 8 x 8 chunk once the chunk is turned by rotation
	 * quarter turns (tile (x, y) goes to (y, 7 - x) for one turn). The object covers sizeX by
	 * sizeY tiles, swapped when its own orientation is odd, and its position is its south-west
	 * tile, so the far edge is used where the turn flips an axis.
	 */
	static final int rotatedY(int x, int sizeX, int y, int check, int orientation, int sizeY, int rotation) {
		try {
			// An odd orientation turns the object a quarter, so its width and depth swap.
			if ((orientation & 1) == 1) {
				int swap = sizeX;
				sizeX = sizeY;
				sizeY = swap;
			}
			// Only quarter turns count; a rotation of 5 acts as 1.
			rotation &= 3;
			if (rotation == 0)
				return y;
			// One turn maps y to 7 - x. Subtracting sizeX - 1 moves to the far edge, e.g. x 2 with
			// size 2 gives 4.
			if (rotation == 1)
				return 7 - x - (sizeX - 1);
			if (rotation == 2)
				return 7 - y - (sizeY - 1);
			return x;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, "MapRotation.rotatedY(" + x + ',' + sizeX + ',' + y + ',' + check + ','
					+ orientation + ',' + sizeY + ',' + rotation + ')');
		}
	}
}
