/**
 * Region and minimap state: the template chunks and scenery file ids of the loaded area, the zone
 * that zone packets address, and the walking route.
 */
final class TileData {

	/** Zone y (local tile, a multiple of 8) that the zone packets address; Cursor.chunkX is x. */
	static int chunkY;
	/**
	 * The template chunk of each chunk of a dynamic region, [plane][chunk x][chunk y] (13 x 13):
	 * rotation << 1 | plane << 24 | source tile x / 8 << 14 | source tile y / 8 << 3; -1 for
	 * none.
	 */
	static int[][][] chunks = new int[4][13][13];
	/** File id of each loaded region's scenery ("l{x}_{y}"); -1 when there is none. */
	static int[] landscapeFileIds;
	/** The level each skill's experience gives (from the experience table). */
	static int[] skillBaseLevels = new int[25];
	/** Counts the toggle-button options added to the menu. */
	static int toggleCount;

	/**
	 * Makes the minimap area the target of the 2D drawing.
	 */
	static final void bindMinimap(byte check) {
		MapView.minimapView.makeTarget(55);
	}

	/**
	 * Finds a route from (srcX, srcY) to (destX, destY) (local tiles) over the collision map of
	 * the current plane, makes the local player walk it and sends the walk packet; type 0 is a
	 * tile, 1 a wall (shape rotation), 2 a loc of sizeX x sizeY. False when no route is found.
	 */
	static final boolean route(int sizeX, int type, byte check, int destY, int sizeY, int destX,
			boolean closest, int srcX, int packetMode, int rotation, int srcY, int surroundings) {
		int[][] flags = Renderable.collisionMaps[Camera.plane].tileFlags;
		// via 0 marks an unvisited tile; the start gets 99 so it is never queued again.
		int[][] via = new int[104][104];
		int[][] cost = new int[104][104];
		// A ring buffer: head and tail wrap with & 0xfff.
		int[] queueX = new int[4096];
		int[] queueY = new int[4096];
		for (int x = 0; x < 104; x++)
			java.util.Arrays.fill(cost[x], 99999999);
		int x = srcX;
		int y = srcY;
		via[x][y] = 99;
		cost[x][y] = 0;
		int head = 0;
		int tail = 0;
		queueX[tail] = x;
		queueY[tail++] = y;
		boolean found = false;
		CollisionMap map = Renderable.collisionMaps[Camera.plane];
		while (head != tail) {
			x = queueX[head];
			y = queueY[head];
			head = head + 1 & 0xfff;
			if (x == destX && y == destY) {
				found = true;
				break;
			}
			// type is 0 for a tile or a loc of sizeX x sizeY, else the loc type + 1 of a wall or
			// wall decoration to stand beside.
			if (type != 0) {
				// Types 1 to 4 and 10 are walls (loc types 0 to 3 and 9), reached from beside
				// them; types below 10 are also tried as wall decorations.
				if ((type < 5 || type == 10) && map.canMoveStep((byte) 90, type - 1, destX, destY, rotation, x, y)) {
					found = true;
					break;
				}
				if (type < 10 && map.reachedWallDecoration(destY, (byte) -26, x, rotation, y, destX, type - 1)) {
					found = true;
					break;
				}
			}
			// True here means (x, y) reaches the sizeX x sizeY loc at (destX, destY), so the
			// search stops.
			if (sizeX != 0 && sizeY != 0 && map.isBlockedRect(destY, surroundings, y, sizeX, x, destX, sizeY, -1)) {
				found = true;
				break;
			}
			// Breadth-first, so a tile is first reached by its fewest steps and cost is the step
			// count from the start.
			int next = cost[x][y] + 1;
			// Each step records the direction back to where it came from (1 south, 2 west,
			// 4 north, 8 east, combined for diagonals).
			for (int step = 0; step < 8; step++) {
				int dx = STEP_X[step];
				int dy = STEP_Y[step];
				int nx = x + dx;
				int ny = y + dy;
				if (nx < 0 || ny < 0 || nx >= 104 || ny >= 104 || via[nx][ny] != 0)
					continue;
				if ((flags[nx][ny] & STEP_MASK[step]) != 0)
					continue;
				// A diagonal also needs both side tiles open to their straight step: north-east
				// from (5, 5) checks (6, 5) with the east mask and (5, 6) with the north mask.
				if (dx != 0 && dy != 0 && ((flags[nx][y] & STEP_MASK[dx < 0 ? 0 : 1]) != 0
						|| (flags[x][ny] & STEP_MASK[dy < 0 ? 2 : 3]) != 0))
					continue;
				queueX[tail] = nx;
				queueY[tail] = ny;
				tail = tail + 1 & 0xfff;
				// The trace below reads these bits: 2 moves x up, 8 x down, 1 y up, 4 y down; a
				// west step stores 2, so the trace goes back east.
				via[nx][ny] = STEP_VIA[step];
				cost[nx][ny] = next;
			}
		}
		if (!found) {
			if (!closest)
				return false;
			// Walk to the reachable tile nearest the destination (within 10 tiles), the one
			// with the shortest route on a tie.
			int best = 1000;
			// Only tiles within 99 steps count; best stays 1000 when none does, above the 200 that
			// the 21 x 21 box allows.
			int bestCost = 100;
			for (int tx = destX - 10; tx <= destX + 10; tx++) {
				for (int ty = destY - 10; ty <= destY + 10; ty++) {
					if (tx < 0 || ty < 0 || tx >= 104 || ty >= 104 || cost[tx][ty] >= 100)
						continue;
					// A tile (size 0) spans its own tile, as a loc of size 1 does.
					int lastX = destX + Math.max(sizeX, 1) - 1;
					int lastY = destY + Math.max(sizeY, 1) - 1;
					// Distance to the nearest tile of the target: target (50, 50) of size 2 x 2
					// and tile (53, 49) give ox 2, oy 1, distance 5.
					int ox = tx < destX ? destX - tx : tx > lastX ? tx - lastX : 0;
					int oy = ty < destY ? destY - ty : ty > lastY ? ty - lastY : 0;
					int distance = ox * ox + oy * oy;
					if (distance < best || distance == best && cost[tx][ty] < bestCost) {
						best = distance;
						bestCost = cost[tx][ty];
						x = tx;
						y = ty;
					}
				}
			}
			// Nothing reachable nearby, or only the start itself, leaves nothing to walk.
			if (best == 1000 || x == srcX && y == srcY)
				return false;
		}
		// Trace back to the start, keeping the tiles where the direction changes.
		int[] pathX = new int[100];
		int[] pathY = new int[100];
		int count = 0;
		// Entries run from the end tile, pathX[0], back toward the start.
		pathX[count] = x;
		pathY[count++] = y;
		int direction = via[x][y];
		int previous = direction;
		while (x != srcX || y != srcY) {
			if (direction != previous && count < 100) {
				previous = direction;
				pathX[count] = x;
				pathY[count++] = y;
			}
			if ((direction & 2) != 0)
				x++;
			else if ((direction & 8) != 0)
				x--;
			if ((direction & 1) != 0)
				y++;
			else if ((direction & 4) != 0)
				y--;
			direction = via[x][y];
		}
		// Only the 25 waypoints nearest the end are sent; the walk then begins at pathX[24].
		if (count > 25)
			count = 25;
		// The walk packet (WALK_OPCODES[packetMode]: 0 ground, 1 minimap, 2 to a target): size,
		// u8 run, u16 absolute x and y of the first waypoint, then a signed byte pair for each
		// later waypoint relative to the first. The minimap form carries 14 bytes more, written
		// by its caller.
		int first = count - 1;
		PacketBuffer out = MinimapState.outPacket;
		out.writeOpcode(WALK_OPCODES[packetMode], 0);
		// The size: 1 run byte, 2 + 2 for the first waypoint and 2 per later one; 3 waypoints give
		// 9, or 23 in the minimap form.
		out.writeByte(-2, 5 + 2 * first + (packetMode == 1 ? 14 : 0));
		out.writeByte(-2, Keyboard.pressed[82] ? 1 : 0);
		out.writeShort((byte) 38, pathX[first] + CameraState.baseX);
		out.writeShort((byte) 38, pathY[first] + ViewOrigin.baseY);
		for (int i = first - 1; i >= 0; i--) {
			// Offsets lie within -103 to 103, so each fits a signed byte.
			out.writeByte(-2, pathX[i] - pathX[first]);
			out.writeByte(-2, pathY[i] - pathY[first]);
		}
		// The flag marker goes on the end tile, pathX[0].
		FlagMarker.spriteFlag = pathX[0];
		FlagPosition.tileY = pathY[0];
		return true;
	}

	/** Opcodes of the walk packet: a click on the ground, on the minimap, or toward a target. */
	static final int[] WALK_OPCODES = { 10, 11, 12 };
	/** The eight steps: west, east, south, north, south-west, south-east, north-west, north-east. */
	private static final int[] STEP_X = { -1, 1, 0, 0, -1, 1, -1, 1 };
	private static final int[] STEP_Y = { 0, 0, -1, 1, -1, -1, 1, 1 };
	/** The collision bits that bar entering the tile of each step (walls on the side it enters from). */
	private static final int[] STEP_MASK = { 0x1280108, 0x1280180, 0x1280102, 0x1280120, 0x128010e, 0x1280183, 0x1280138, 0x12801e0 };
	/** The direction back to the tile a step came from. */
	private static final int[] STEP_VIA = { 2, 8, 1, 4, 3, 9, 6, 12 };

	/**
	 * Script ops 1401/1402/2401/2402: gives the component of components that the arguments
	 * select, or null: the childIndex-th (from 0) of those whose parent is parentId (-1: the
	 * interface's top level) and whose type is type (-1: any type); with flag set only those in
	 * view count: not hidden, and not scrolled wholly out past the top or left of the parent
	 * (scrollX, scrollY: the parent's scroll, stance and pitch). select tells whether the
	 * caller selects the result (1401/1402) or pushes its id (2401/2402): the same component.
	 */
	static final NpcDefinition create(int check, int scrollY, int parentId, int type, int scrollX,
			boolean flag, int childIndex, NpcDefinition[] components, boolean select) {
		// Null components or a negative index give null.
		if (components == null || childIndex < 0)
			return null;
		int count = 0;
		for (NpcDefinition component : components) {
			// type -1 skips the check on opcode, which holds the component's type.
			if (component == null || component.groupId != parentId || type != -1 && component.opcode != type)
				continue;
			if (flag && (component.isVisible && component.hasAlpha || component.width + component.gridWidth <= scrollX
					|| component.bodyWidth + component.gridHeight <= scrollY))
				continue;
			// Only matching components are counted, so childIndex 0 returns the first match.
			if (count++ == childIndex)
				return component;
		}
		return null;
	}
}
