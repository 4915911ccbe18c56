/**
 * Counts, archives and interface state used by the menus, the chat input and the NPC list.
 */
final class MapState {

	static int actionCount;

	/**
	 * The config archive (archive 2): group 6 the scenery types, group 10 the item types.
	 */
	static Archive archive;

	/**
	 * The jingle archive (archive 11), read by the jingle player.
	 */
	static Archive cache;

	/**
	 * How many NPCs are in the local list (the indices are in ClientStateHandler.renderOrder).
	 */
	static int count;

	static int followCount;

	/**
	 * The interface drawn over the whole game area, or -1.
	 */
	static int fullscreenInterfaceId = -1;

	/**
	 * An interface that, while open (not -1), keeps the typed text out of the chat command line.
	 */
	static int mapActive = -1;

	/**
	 * The chat colour prefix with index 8.
	 */
	static StringNode mapLabel = TextFactory.create(-21, "flash3:");

	/**
	 * First drawn column of each of the 151 minimap rows, found from the map frame's blank
	 * pixels (InputBuffer.minimapRowWidth has the widths).
	 */
	static int[] minimapRowStart;

	/**
	 * Walks the local player to the scenery object with the given uid at tile (x, y) of the
	 * region; false when no route exists.
	 */
	static final boolean tryMove(int y, int check, int x, int uid) {
		throw new UnsupportedOperationException(
				"issue 9: look up the object's type and orientation from uid (type bits 14-18, orientation 20-21) and walk next to it with TileData.route");
	}
}
