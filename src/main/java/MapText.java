/**
 * The name prefix of the terrain files in the map archive: "m{x}_{y}".
 */
final class MapText {

	/**
	 * Terrain file names are this prefix, then the region x and y, e.g. m50_50.
	 */
	static StringNode mapPrefix = TextFactory.create(73, "m");
}
