/**
 * Holds the ambient sounds of the loaded region.
 */
final class ResourceQueues {

	/**
	 * The AmbientSound nodes placed by the region's locs; ByteReader.releaseResources stops their
	 * streams and empties the list.
	 */
	static GameState pending = new GameState();
}
