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
		// The scene keeps each loc's configuration: type in bits 0-4, rotation in bits 6-7.
		int config = Camera.scene.getWallFlags(Camera.plane, x, y, uid);
		// -1 means no such loc on that tile, so no walk is started.
		if (config == -1)
			return false;
		int type = config & 0x1f;
		int rotation = config >> 6 & 3;
		int srcX = MapRenderer.localEntity.xPath[0];
		int srcY = MapRenderer.localEntity.yPath[0];
		// Types 10, 11 and 22 are routed to the loc's whole footprint. Other types route by type +
		// 1 and rotation.
		if (type == 10 || type == 11 || type == 22) {
			// Bits 14 to 28 of the uid hold the loc id.
			LocDefinition loc = FileBuffer.loadDefinition(uid >> 14 & 0x7fff, (byte) 76);
			int sizeX = loc.multiplier;
			int sizeY = loc.scale;
			if (rotation == 1 || rotation == 3) {
				sizeX = loc.scale;
				sizeY = loc.multiplier;
			}
			// The sides a loc may be reached from (op69), turned with it.
			int sides = loc.ambientLight;
			if (rotation != 0)
				sides = (sides << rotation & 0xf) + (sides >> 4 - rotation);
			TileData.route(sizeX, 0, (byte) 0, y, sizeY, x, false, srcX, 2, 0, srcY, sides);
		} else
			TileData.route(0, type + 1, (byte) 0, y, 0, x, false, srcX, 2, rotation, srcY, 0);
		// The click state is set only once a route was asked for.
		Scheduler.clickX = TextFactory.mouseX;
		DefinitionCache.clickY = EntityRegistry.mouseY;
		Cache.crossState = 2;
		StreamLoader.initialized = 0;
		return true;
	}
}
