/**
 * Coordinate rotation used when a map chunk is copied into a rotated region slot.
 */
final class ErrorHandler {

	/**
	 * Returns the chunk-local x (0-7) of a loc's south-west tile after the chunk is rotated by
	 * rotation quarter turns. The loc's size is swapped for odd loc orientations.
	 */
	static final int rotatedX(int orientation, int sizeX, int sizeY, int mode, int y, int rotation, int x) {
		// Values above 3 are reduced to 0-3.
		rotation &= 3;
		// An odd orientation lies turned, so its x and y sizes trade places.
		if ((orientation & 1) == 1) {
			int swap = sizeX;
			sizeX = sizeY;
			sizeY = swap;
		}
		if (rotation == 0)
			return x;
		if (rotation == 1)
			return y;
		// Example: x 2 with sizeX 2 gives 4, so the loc still fits in tiles 0-7.
		if (rotation == 2)
			return 7 - x - (sizeX - 1);
		return 7 - y - (sizeY - 1);
	}
}
