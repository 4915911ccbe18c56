/**
 * Chat-area interface, minimap arrays and images of the game frame.
 */
final class InputBuffer {

	/**
	 * Interface shown over the chat area, -1 for none.
	 */
	static int dialogInterfaceId = -1;

	/**
	 * First argument of the position report sent in low detail when the plane changes.
	 */
	static int inputX;

	/**
	 * Width of the minimap's visible part on each of its 151 rows.
	 */
	static int[] minimapRowWidth;

	/**
	 * Minimap marker sprites: 0 the destination flag, 1 the hint arrow.
	 */
	static Sprite[] markers;

	/**
	 * The second redstone tab-highlight image, unflipped.
	 */
	static IndexedSprite redstoneImage;

	/**
	 * Handles the zone-update packet whose opcode is in Skeleton.packetType (scenery, ground items,
	 * projectiles, graphics and sounds in the current 8x8 zone, whose first local tile is
	 * Cursor.chunkX, TileData.chunkY on the current plane). Each starts with a tile byte, x << 4 | y
	 * within the zone; after it (u8/u16/i32 big-endian, s8/s16 signed):
	 * 18 add loc: u8 shape << 2 | rotation, u16 loc id;
	 * 112 remove loc: u8 shape << 2 | rotation;
	 * 12 change loc for a time: u8 shape << 2 | rotation, u16 loc id (65535 removes), u16 delay and
	 * u16 duration in client ticks (duration 65535 keeps it);
	 * 179 add ground item: u16 item, i32 count;
	 * 169 add ground item that the player who dropped it already has: u16 item, i32 count, u16
	 * that player's index;
	 * 122 remove ground item: u16 item;
	 * 251 change a ground item's count: u16 item, i32 old count, i32 new count;
	 * 212 remove all ground items of the tile;
	 * 205 spot animation: u16 id, u8 height above the ground, u16 delay in client ticks;
	 * 31 area sound: u16 sound, u8 radius in tiles, u8 loops, u16 delay;
	 * 92 projectile from the tile: s8 dx, s8 dy (its end tile), s16 target (NPC index + 1, or
	 * -(player index + 1), 0 none), u16 spot animation, u8 start and u8 end height, u16 start and
	 * u16 end in client ticks from now, u8 slope, u8 start distance from the tile centre;
	 * 24 (only in a batch) loc animation: u8 shape << 2 | rotation, u16 sequence: the loc of that
	 * shape's kind on the tile plays the sequence;
	 * 25 (only in a batch) a player takes on a loc: u8 shape << 2 | rotation, u16 loc id, u16 player
	 * index, u16 start and u16 end in client ticks from now: from start to end the player is drawn
	 * with the loc (standing on the tile) and spans its tiles.
	 */
	static final void handleRegionPacket(boolean check) {
		PacketBuffer in = Buffer.incoming;
		int tile = in.readUnsignedByte(-1025);
		// Bits 4 to 6 give x and bits 0 to 2 give y; tile 0x35 is (chunkX + 3, chunkY + 5).
		int x = Cursor.chunkX + (tile >> 4 & 7);
		int y = TileData.chunkY + (tile & 7);
		int plane = Camera.plane;
		// Each branch reads its whole payload before testing inside, so the stream stays in step
		// even when the tile is dropped.
		boolean inside = x >= 0 && y >= 0 && x < 104 && y < 104;
		int opcode = Skeleton.packetType;
		if (opcode == 18 || opcode == 112 || opcode == 12) {
			int shape = in.readUnsignedByte(-1025);
			int rotation = shape & 3;
			shape >>= 2;
			// 112 has no id; only 12 sends delay and duration, the others take 0 and 65535 (kept).
			int id = opcode == 112 ? -1 : in.readUnsignedShortBig((byte) -100);
			int delay = opcode == 12 ? in.readUnsignedShortBig((byte) -100) : 0;
			int duration = opcode == 12 ? in.readUnsignedShortBig((byte) -100) : 65535;
			// 65535 in id or duration becomes -1 for the queue.
			if (inside)
				IntHashMap.queueEntry(id == 65535 ? -1 : id, shape, x, rotation, delay, duration == 65535 ? -1 : duration, y, plane,
						ResourceTables.levelTable[shape], (byte) 69);
		} else if (opcode == 179 || opcode == 169) {
			int id = in.readUnsignedShortBig((byte) -100);
			int count = in.readIntMixed(false);
			int owner = opcode == 169 ? in.readUnsignedShortBig((byte) -100) : -1;
			// A 169 drop is skipped when its dropper is the local player; 179 passes -1 as owner.
			if (inside && owner != StreamLoader.lastIndex) {
				SceneRenderer item = new SceneRenderer();
				item.widgetId = id;
				item.widgetParam = count;
				// The pile is made on the tile's first item.
				if (SceneLocRenderer.tileCache[plane][x][y] == null)
					SceneLocRenderer.tileCache[plane][x][y] = new BufferPool();
				SceneLocRenderer.tileCache[plane][x][y].add(0, item);
				Skeleton.refreshTile(7928, y, x);
			}
		} else if (opcode == 122 || opcode == 251 || opcode == 212) {
			int id = opcode == 212 ? -1 : in.readUnsignedShortBig((byte) -100);
			int oldCount = opcode == 251 ? in.readIntMixed(false) : 0;
			int newCount = opcode == 251 ? in.readIntMixed(false) : 0;
			BufferPool pile = inside ? SceneLocRenderer.tileCache[plane][x][y] : null;
			if (pile != null) {
				// next is read before the item may be unlinked, so a removal does not end the
				// walk.
				for (SceneRenderer item = (SceneRenderer) pile.following(null), next; item != null; item = next) {
					next = (SceneRenderer) pile.following(item);
					// 212 takes every item, 122 the first with the id, 251 the first with the id
					// and old count.
					if (opcode == 212 || item.widgetId == id && (opcode == 122 || item.widgetParam == oldCount)) {
						if (opcode == 251) {
							item.widgetParam = newCount;
						} else {
							item.unlink((byte) -28);
						}
						if (opcode != 212)
							break;
					}
				}
				// Refreshed whenever a pile exists, even when no item matched.
				Skeleton.refreshTile(7928, y, x);
			}
		} else if (opcode == 205) {
			int id = in.readUnsignedShortBig((byte) -100);
			int height = in.readUnsignedByte(-1025);
			int delay = in.readUnsignedShortBig((byte) -100);
			if (inside)
				SpotAnimationObject.active.add(new SpotAnimationObject(id, plane, x * 128 + 64, y * 128 + 64, height, delay));
		} else if (opcode == 31) {
			int id = in.readUnsignedShortBig((byte) -100);
			int radius = in.readUnsignedByte(-1025);
			int loops = in.readUnsignedByte(-1025);
			int delay = in.readUnsignedShortBig((byte) -100);
			if (inside)
				SceneUtil.playSound(id, x << 16 | y << 8 | radius, loops, delay);
		} else if (opcode == 92) {
			int endX = x + in.readByte((byte) -108);
			int endY = y + in.readByte((byte) -108);
			// The cast makes the target signed: 0xFFFF becomes -1, player index 0.
			int target = (short) in.readUnsignedShortBig((byte) -100);
			int id = in.readUnsignedShortBig((byte) -100);
			int startHeight = in.readUnsignedByte(-1025);
			int endHeight = in.readUnsignedByte(-1025);
			int start = GameState.cycle + in.readUnsignedShortBig((byte) -100);
			int end = GameState.cycle + in.readUnsignedShortBig((byte) -100);
			int slope = in.readUnsignedByte(-1025);
			int distance = in.readUnsignedByte(-1025);
			// start and end are absolute cycles; dropped when the end tile is outside, equals the
			// start tile, or end is not after start.
			if (inside && endX >= 0 && endY >= 0 && endX < 104 && endY < 104 && (endX != x || endY != y) && end > start) {
				int fromX = x * 128 + 64;
				int fromY = y * 128 + 64;
				int toX = endX * 128 + 64;
				int toY = endY * 128 + 64;
				Trajectory projectile = new Trajectory(id, plane, fromY, fromX, Interpolator.getTileHeight(plane, fromX, fromY, (byte) -59)
						- startHeight, start, end, slope, distance, target, endHeight);
				// Aimed from its start so that it lands at end.
				projectile.setTarget(Interpolator.getTileHeight(plane, toX, toY, (byte) -59) - endHeight, 12575, start, toX, toY);
				ClientRuntime.projectiles.add(projectile);
			}
		} else if (opcode == 24) {
			int shape = in.readUnsignedByte(-1025);
			int rotation = shape & 3;
			shape >>= 2;
			int animation = in.readUnsignedShortBig((byte) -100);
			if (inside)
				animateLoc(plane, x, y, shape, rotation, animation);
		} else if (opcode == 25) {
			int shape = in.readUnsignedByte(-1025);
			int rotation = shape & 3;
			shape >>= 2;
			int id = in.readUnsignedShortBig((byte) -100);
			int index = in.readUnsignedShortBig((byte) -100);
			int start = GameState.cycle + in.readUnsignedShortBig((byte) -100);
			int end = GameState.cycle + in.readUnsignedShortBig((byte) -100);
			// The local player is not looked up in PlayerList.players.
			Locations player = index == StreamLoader.lastIndex ? MapRenderer.localEntity : PlayerList.players[index];
			if (inside && player != null)
				mergeLoc(player, plane, x, y, shape, rotation, id, start, end);
		} else {
			// Any other opcode here is an error, not a packet to skip.
			throw new IllegalStateException("not a zone packet: " + opcode);
		}
	}

	/**
	 * Puts an animated loc (Config) with the sequence in place of the model of the loc of shape's
	 * kind (wall, wall decoration, interactive loc, ground decoration) on the tile, if there is one.
	 */
	private static void animateLoc(int plane, int x, int y, int shape, int rotation, int animation) {
		int[][] heights = TileHeights.values[plane];
		int sw = heights[x][y], se = heights[x + 1][y], ne = heights[x + 1][y + 1], nw = heights[x][y + 1];
		Scene scene = Camera.scene;
		int kind = ResourceTables.levelTable[shape];
		if (kind == 0) {
			StreamLoader wall = scene.getWallObject(plane, x, y);
			if (wall == null)
				return;
			// The loc id sits in bits 14 to 28 of the tag: (1234 << 14) | 7 gives 1234.
			int id = wall.readIndex >> 14 & 0x7fff;
			// Shape 2 gets two models: rotation + 4, and the next rotation with 3 wrapping to 0.
			if (shape == 2) {
				wall.currentBlock = new Config(id, 2, rotation + 4, sw, se, ne, nw, animation, false, null);
				wall.activeBlock = new Config(id, 2, rotation + 1 & 3, sw, se, ne, nw, animation, false, null);
			} else {
				wall.currentBlock = new Config(id, shape, rotation, sw, se, ne, nw, animation, false, null);
			}
		} else if (kind == 1) {
			Overlay decoration = scene.getLocation(plane, x, y);
			if (decoration != null)
				decoration.renderable = new Config(decoration.tag >> 14 & 0x7fff, 4, 0, sw, se, ne, nw, animation, false, null);
		} else if (kind == 2) {
			WallEntry loc = scene.getEntityAt(plane, x, y);
			if (loc != null)
				loc.renderable = new Config(loc.info >> 14 & 0x7fff, shape == 11 ? 10 : shape, rotation, sw, se, ne, nw, animation, false,
						null);
		} else {
			Decoration decoration = scene.getWallDecoration(plane, x, y);
			if (decoration != null)
				decoration.renderable = new Config(decoration.tag >> 14 & 0x7fff, 22, rotation, sw, se, ne, nw, animation, false, null);
		}
	}

	/**
	 * Gives the player the model of loc id (shape, rotation) on the tile, and the loc's tiles to
	 * span, from cycle start to end.
	 */
	private static void mergeLoc(Locations player, int plane, int x, int y, int shape, int rotation, int id, int start, int end) {
		LocDefinition type = FileBuffer.loadDefinition(id, (byte) 76);
		int[][] heights = TileHeights.values[plane];
		int sw = heights[x][y], se = heights[x + 1][y], ne = heights[x + 1][y + 1], nw = heights[x][y + 1];
		Model model = type.getModel(shape, ne, sw, (byte) -61, se, null, rotation, nw, 0);
		// Without a model the player is left as it was and the event is lost.
		if (model == null)
			return;
		// Rotations 1 and 3 turn the loc's size across.
		int width = (rotation & 1) == 1 ? type.scale : type.multiplier;
		int length = (rotation & 1) == 1 ? type.multiplier : type.scale;
		player.locModel = model;
		player.locStart = start;
		player.locEnd = end;
		// Centre of the footprint: x 10, width 2 gives 1280 + 128 = 1408.
		player.locX = x * 128 + width * 64;
		player.locY = y * 128 + length * 64;
		// Average of the four corner heights.
		player.locHeight = sw + se + ne + nw >> 2;
		player.locMinX = x;
		player.locMinY = y;
		// The max tiles are inclusive: width 1 gives locMaxX equal to x.
		player.locMaxX = x + width - 1;
		player.locMaxY = y + length - 1;
	}
}
