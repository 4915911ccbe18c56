final class MapRenderer extends MapObject {
	static int hasDefinitionCalls;
	static OptionNine selectedOption;
	static int columns;
	static int rows;

	static final void setRegion(Region region, boolean clear) {
		try {
			Scene.region = region;
			setRegionCalls++;
			if (!clear)
				return;
			icons = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					("nc.S(" + (region != null ? "{...}" : "null") + ',' + clear + ')'));
		}
	}

	static final boolean matchesTarget(int type, int check, int id) {
		try {
			if (check != -4)
				reloadPageText = null;
			matchesTargetCalls++;
			if (type == 0 && id == StringNode.mainHoverChild)
				return true;
			if (type == 1 && id == ErrorWrapper.targetPlayer)
				return true;
			if ((type != 2 && type != 3) || id != Redraw.lastChild)
				return false;
			return true;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("nc.Q(" + type + ',' + check + ',' + id + ')'));
		}
	}

	private static StringNode differentWorldMessage = TextFactory.create(91, "Please use a different world)3");
	static int depth;
	ObjectDefinition definition;
	static int setArchiveCalls;

	public static void reset(int i) {
		try {
			icon = null;
			if (i != 64)
				timer = 43;
			selectedOption = null;
			flash2Prefix = null;
			reloadPageText = null;
			differentWorldMessage = null;
			markerText = null;
			dataCache = null;
			differentWorldText = null;
			icons = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("nc.P(" + i + ')'));
		}
	}

	/**
	 * Clears one flag bit on the 8x8 target area, then decodes a whole 4x64x64 map block from
	 * data. Only the source 8x8 chunk is placed, rotated into the target, and other tiles are
	 * still read to keep the buffer aligned.
	 */
	static final void loadRegionChunk(CollisionMap[] maps, int rotation, int baseX, byte[] data, int chunkX,
			int chunkY, int plane, int baseY, int check, int sourcePlane) {
		int flowState = client.flowFlag;
		try {
			loadRegionCalls++;
			// a set flow state runs the first pass of each loop without the bound check
			boolean skipX = flowState != 0;
			for (int x = 0; skipX || x < 8; x++) {
				skipX = false;
				boolean skipY = flowState != 0;
				for (int y = 0; skipY || y < 8; y++) {
					skipY = false;
					// The 1..102 bound keeps the edge tiles of a 104-wide map untouched.
					if (x + baseX > 0 && baseX + x < 103 && y + baseY > 0 && baseY + y < 103)
						maps[plane].tileFlags[baseX + x][y + baseY] = MapLoader.bitAnd(maps[plane].tileFlags[baseX + x][y + baseY], -16777217);
				}
			}
			ByteReader buffer = new ByteReader(data);
			if (check != 8)
				dataCache = null;
			boolean skipLevel = flowState != 0;
			for (int level = 0; skipLevel || level < 4; level++) {
				skipLevel = false;
				skipX = flowState != 0;
				for (int x = 0; skipX || x < 64; x++) {
					skipX = false;
					boolean skipY = flowState != 0;
					for (int y = 0; skipY || y < 64; y++) {
						skipY = false;
						// only the 8x8 chunk of the source plane is placed, all other tiles are skipped
						if (sourcePlane == level && x >= chunkX && chunkX + 8 > x && y >= chunkY && chunkY + 8 > y) {
							// Tile coordinates inside the chunk (0..7) are rotated and then offset
							// by the base, so x = 9 with chunkX = 8 gives local 1 before rotation.
							HuffmanCodec.readTileData((byte) -128, buffer, 0, rotation, plane,
									client.rotateX((byte) -4, 7 & x, y & 7, rotation) + baseX,
									baseY + TileRotation.rotateY(7, 7 & x, 7 & y, rotation), 0);
							if (flowState != 0)
								HuffmanCodec.readTileData((byte) -127, buffer, 0, 0, 0, -1, -1, 0);
						} else
							HuffmanCodec.readTileData((byte) -127, buffer, 0, 0, 0, -1, -1, 0);
					}
				}
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					("nc.O(" + (maps != null ? "{...}" : "null") + ',' + rotation + ',' + baseX + ','
							+ (data != null ? "{...}" : "null") + ',' + chunkX + ',' + chunkY + ',' + plane + ','
							+ baseY + ',' + check + ',' + sourcePlane + ')'));
		}
	}

	final boolean hasDefinition(byte b) {
		try {
			if (b >= -114)
				level = 49;
			hasDefinitionCalls++;
			if (definition == null)
				return false;
			return true;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("nc.H(" + b + ')'));
		}
	}

	/**
	 * Builds the model from the current and movement animations, then adds the spot animation
	 * model if present. Any i other than 1536 returns null after the bounds are computed.
	 */
	final Model getModel(int i) {
		try {
			getModelCalls++;
			if (definition == null)
				return null;
			Animation current = animation != -1 && animationDelay == 0 ? AnimationLoader.loadAnimation(5, animation) : null;
			// The movement animation is skipped when it is the idle animation and a current
			// animation is playing.
			Animation movement = activeAnim != -1 && (animId != activeAnim || current == null)
					? AnimationLoader.loadAnimation(5, activeAnim) : null;
			Model model = definition.buildModelWithTransform((byte) -63, frame, movement, current, movementFrame);
			if (model == null)
				return null;
			model.computeBounds();
			if (i != 1536)
				return null;
			extentUp = model.extentUp;
			if (spotAnimation != -1 && spotAnimationFrame != -1) {
				Model spotModel = SpotAnimations.get(13, spotAnimation).getModel(i ^ 0xffffd4ba, spotAnimationFrame);
				if (spotModel != null) {
					Model[] models = { model, spotModel };
					// The spot model is raised by its height before merging, since negative y is
					// up.
					spotModel.translate(0, -spotAnimationHeight, 0);
					model = new Model(models, 2, true);
				}
			}
			if (definition.heightScale == 1)
				model.pickable = true;
			return model;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("nc.K(" + i + ')'));
		}
	}

	static StringNode differentWorldText = MapRenderer.differentWorldMessage;
	static int forceMoveCalls;
	static int matchesTargetCalls;
	static IndexedSprite[] icons;
	static int setRegionCalls;
	static DataCache dataCache;
	static IndexedSprite icon;
	static StringNode flash2Prefix;
	static StringNode reloadPageText;

	static final void clearCaches(int i) {
		try {
			ModelStore.cache.drainQueue(-1);
			clearCachesCalls++;
			FrameStore.cache.drainQueue(-1);
			DefinitionStore.cache.drainQueue(-1);
			MapObject.modelCache.drainQueue(-1);
			if (i == 0)
				return;
			rate = 50;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("nc.I(" + i + ')'));
		}
	}

	static int level = 0;
	static int loadRegionCalls;
	static int rate;
	static int clearCachesCalls;
	static StringNode markerText;
	static int timer;
	static int phase;
	static int getModelCalls;
	static int selectedIndex;

	static {
		flash2Prefix = TextFactory.create(80, "blinken2:");
		timer = 0;
		markerText = TextFactory.create(-53, "M");
		reloadPageText = TextFactory.create(116, "Bitte laden Sie die Seite neu)3");
		phase = 0;
		selectedIndex = -1;
		rate = 0;
	}

	/**
	 * Moves the mob a 1/remaining share of the way to the tile centre (tile*128 + size*64), so it
	 * arrives when the end cycle is reached. remaining must not be 0.
	 */
	static final void updateForcedMovement(MapObject mob, int check) {
		try {
			forceMoveCalls++;
			int remaining = mob.moveEndCycle - GameState.cycle;
			int targetX = 128 * mob.moveEndX + mob.size * 64;
			mob.stepTime = 0;
			// Orientation is in 2048 units per turn; each direction maps to a quarter turn.
			if (mob.moveDirection == 0)
				mob.facing = 1024;
			if (mob.moveDirection == 1)
				mob.facing = 1536;
			if (mob.moveDirection == 2)
				mob.facing = 0;
			// With check = -4 this matches direction 3.
			if (check == ~mob.moveDirection)
				mob.facing = 512;
			// move a share of the remaining distance on each cycle
			mob.fineX += (-mob.fineX + targetX) / remaining;
			int targetY = 64 * mob.size + 128 * mob.moveEndY;
			mob.fineY += (-mob.fineY + targetY) / remaining;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					("nc.J(" + (mob != null ? "{...}" : "null") + ',' + check + ')'));
		}
	}

	static final void setArchive(byte b, Archive archive) {
		try {
			if (b < 57)
				reloadPageText = null;
			setArchiveCalls++;
			ActorManager.sharedArchive = archive;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					("nc.R(" + b + ',' + (archive != null ? "{...}" : "null") + ')'));
		}
	}

	/**
	 * The number of item types (the item search runs over ids below it).
	 */
	static int adCount;
	static int cdCount;
	static int zCount;

	/**
	 * The local player.
	 */
	static Locations localEntity;

	/**
	 * The interface archive (archive 3).
	 */
	static Archive mapOwner;

	/**
	 * Map files still missing while a region loads.
	 */
	static int missingFiles;

	/**
	 * Read position of the key event ring (KeyTables.eventQueue); the write position stops when it
	 * catches up.
	 */
	static int odFlag;

	/**
	 * Idle passes left before the disk worker thread ends (600 after each request; guarded by
	 * AnimationLoader.lock).
	 */
	static int pendingLoads;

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
