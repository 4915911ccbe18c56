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
		Archive archive = Archives.interfaceArchive;
		if (id < 0 || archive == null || archive.getGroupCount() == 0)
			return false;
		if (InterfaceState.loaded == null || InterfaceState.loaded.length < archive.getGroupCount()) {
			int count = archive.getGroupCount();
			boolean[] loaded = new boolean[count];
			NpcDefinition[][] components = new NpcDefinition[count][];
			if (InterfaceState.loaded != null) {
				System.arraycopy(InterfaceState.loaded, 0, loaded, 0, InterfaceState.loaded.length);
				System.arraycopy(Interfaces.components, 0, components, 0, Interfaces.components.length);
			}
			InterfaceState.loaded = loaded;
			Interfaces.components = components;
		}
		if (id >= InterfaceState.loaded.length)
			return false;
		if (InterfaceState.loaded[id])
			return true;
		if (!archive.fetch(id))
			return false;
		if (Interfaces.components[id] == null)
			Interfaces.components[id] = new NpcDefinition[archive.getFileCount(false, id)];
		int[] files = archive.getFileIds(id, 0);
		for (int i = 0; i < files.length; i++) {
			int file = files[i];
			if (Interfaces.components[id][file] != null)
				continue;
			byte[] data = archive.getFile((byte) 0, id, file);
			if (data == null)
				continue;
			NpcDefinition component = new NpcDefinition();
			component.sizeBits = (id << 16) + file;
			if (data[0] == -1)
				component.decodeState(0, new ByteReader(data));
			else
				component.decodeDefinition(new ByteReader(data), (byte) 100);
			Interfaces.components[id][file] = component;
		}
		InterfaceState.loaded[id] = true;
		return true;
	}

	/**
	 * Starts loading the region around the given centre after a region packet: sets the new
	 * base, moves the actors and ground items with it and enters game state 25.
	 */
	static final void loadRegion(int centreX, byte check, int centreY, int plane, int localX, int localY) {
		SceneSetup.prepare(0);
		Interpolator.lastLevel = -1;
		RegionCoords.regionX = centreX;
		SceneBuilder.regionY = centreY;
		int oldBaseX = CameraState.baseX;
		int oldBaseY = ViewOrigin.baseY;
		CameraState.baseX = (centreX - 6) * 8;
		ViewOrigin.baseY = (centreY - 6) * 8;
		// The menu actions (IsaacRandom.processOpcode) and the minimap read the base y here.
		MembershipPanel.viewOffset = ViewOrigin.baseY;
		int dx = oldBaseX - CameraState.baseX;
		int dy = oldBaseY - ViewOrigin.baseY;
		Camera.plane = plane;
		for (int i = 0; i < PlayerList.players.length; i++) {
			if (PlayerList.players[i] != null)
				shift(PlayerList.players[i], dx, dy);
		}
		for (int i = 0; i < TextFactory.entities.length; i++) {
			if (TextFactory.entities[i] != null)
				shift(TextFactory.entities[i], dx, dy);
		}
		if (MapRenderer.localEntity != null)
			MapRenderer.localEntity.setPosition(true, localX, 0, localY);
		// Ground items move with the base: tile (x, y) becomes (x + dx, y + dy).
		BufferPool[][][] items = SceneLocRenderer.tileCache;
		if (items != null) {
			for (int z = 0; z < 4; z++) {
				BufferPool[][] moved = new BufferPool[104][104];
				for (int x = 0; x < 104; x++) {
					for (int y = 0; y < 104; y++) {
						int nx = x + dx;
						int ny = y + dy;
						if (nx >= 0 && ny >= 0 && nx < 104 && ny < 104)
							moved[nx][ny] = items[z][x][y];
					}
				}
				items[z] = moved;
			}
		}
		// So do the queued loc changes (TileProcessor); those that leave the area are dropped.
		for (Ticker change = (Ticker) GameState.pendingSpawns.first(-14156); change != null; change = (Ticker) GameState.pendingSpawns.next(true)) {
			change.column += dx;
			change.row += dy;
			if (change.column < 0 || change.row < 0 || change.column >= 104 || change.row >= 104)
				change.unlink((byte) -28);
		}
		if (FlagMarker.spriteFlag != 0) {
			FlagMarker.spriteFlag += dx;
			FlagPosition.tileY += dy;
		}
		NetworkClient.resetFocus(false, 25);
	}

	/** Moves an actor and its queued steps by (dx, dy) tiles. */
	private static void shift(MapObject actor, int dx, int dy) {
		for (int i = 0; i < actor.xPath.length; i++) {
			actor.xPath[i] += dx;
			actor.yPath[i] += dy;
		}
		actor.fineX += dx * 128;
		actor.fineY += dy * 128;
	}

	/**
	 * In low detail, where a scene holds the locs of one plane only (ErrorReporter.flagValue):
	 * builds the same region again for level, the local player staying on tile (x, y).
	 */
	static final void reportCameraPosition(int source, byte check, int mode, int x, int y, int level) {
		ErrorReporter.flagValue = level;
		loadRegion(RegionCoords.regionX, check, SceneBuilder.regionY, level, x, y);
	}
}
