/** The x coordinate, in 8-tile zones, of the centre of the loaded region. */
final class RegionCoords {
	/**
	 * A zone is 8 tiles, so the centre's tile x is regionX * 8.
	 */
	static int regionX;
}
