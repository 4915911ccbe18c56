/**
 * Rotation of tile positions inside an 8 x 8 chunk.
 */
final class TileRotation {

	/**
	 * The y (0-7) of local tile (x, y) after the chunk is turned rotation quarter turns
	 * clockwise.
	 */
	static final int rotateY(int check, int x, int y, int rotation) {
		// Only the low two bits count: 5 acts as 1 and -1 as 3.
		rotation &= 3;
		if (rotation == 0) {
			return y;
		}
		if (rotation == 1) {
			return 7 - x;
		}
		if (rotation == 2) {
			return 7 - y;
		}
		// Three turns: (2, 5) gives y 2.
		return x;
	}
}
