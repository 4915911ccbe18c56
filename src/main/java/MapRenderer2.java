/**
 * Interface and region loading entry points, and the x where a component drag started.
 */
final class MapRenderer2 {

	/**
	 * The mouse x at the start of a component drag (MouseState.baseY is the y).
	 */
	static int mouseOriginX;

	/**
	 * Makes sure every component of the interface is decoded (Interfaces.components[id]);
	 * false while its group is still being fetched.
	 */
	static final boolean loadInterface(int check, int id) {
		throw new UnsupportedOperationException(
				"issue 9: fetch group id of the interface archive, decode each file into a component (first byte 0xFF: decodeState, else decodeDefinition) and mark the interface loaded");
	}

	/**
	 * Starts loading the region around the given centre after a region packet: sets the new
	 * base, moves the actors and ground items with it and enters game state 25.
	 */
	static final void loadRegion(int centreX, byte check, int centreY, int plane, int localX, int localY) {
		throw new UnsupportedOperationException(
				"issue 7: set the region base from the centre chunk, shift actors, ground items and markers by the base change, reset the scene and switch to game state 25");
	}

	/**
	 * In the map editor mode: rebuilds the scene around the given tile on the chosen level.
	 */
	static final void reportCameraPosition(int source, byte check, int mode, int x, int y, int level) {
		throw new UnsupportedOperationException(
				"issue 7: rebuild the editor scene around tile (x, y) for the chosen level");
	}
}
