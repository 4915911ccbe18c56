/**
 * A stream held by the client's entity registry; also holds the map file ids of the region.
 */
final class Stream {

	/**
	 * File ids of the terrain files of the regions of the loaded area, by region index; -1 where
	 * the cache has no such file.
	 */
	static int[] mapFileIds;
}
