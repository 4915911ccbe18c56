import java.awt.Graphics;

/**
 * The game screen of states 25 (region loading) and 30 (in game): the region load each tick of
 * state 25, and each frame the 3D view, the minimap and the frame around them.
 */
final class GameView {

	/** The 3D rasterizer's row offsets for the game view. */
	private static int[] viewOffsets;

	/** Set when the frame around the views must be drawn again (entering the game). */
	static boolean redrawFrame = true;

	/**
	 * State 25: asks for the region's map groups and builds the scene once they are all there;
	 * the load then sends its packets and enters state 30 (MapLoader.loadMap).
	 */
	static void tick() {
		// The scene load waits until the minimap sprites are in. A non-null streamCache marks that
		// they loaded.
		if (StreamLoader.streamCache == null && !loadSprites())
			return;
		MapLoader.loadMap(20);
		// loadMap enters state 30 when it is done, and the frame must then be drawn fresh.
		if (LoginState.stage == 30)
			redrawFrame = true;
	}

	/**
	 * State 30, each tick: the camera shake waves go on (packet 230), and the scripted camera
	 * (packets 40 and 76 with an acceleration below 100) moves toward its place and turns toward
	 * its target: each tick by its speed plus its acceleration in percent of what is left.
	 */
	static void cameraTick() {
		// Only enabled axes advance. A disabled axis keeps its cycle.
		for (int axis = 0; axis < 5; axis++) {
			if (SceneRenderer.cameraShakeEnabled[axis])
				HuffmanCodec.shakeCycle[axis]++;
		}
		if (!MenuOptions.customCamera)
			return;
		if (Cursor.cameraMoveAccel < 100) {
			// Tile to fine units, centred on the tile: tile 10 gives 1344.
			int targetX = FileBuffer.cameraTargetX * 128 + 64;
			int targetZ = CameraTarget.tileY * 128 + 64;
			// Subtracting the target height raises the camera above the ground, because a smaller
			// y is higher.
			int targetHeight = Interpolator.getTileHeight(Camera.plane, targetX, targetZ, (byte) -45) - Display.cameraTargetHeight;
			ViewState.cameraX = approach(ViewState.cameraX, targetX, LocalConfig.cameraMoveSpeed, Cursor.cameraMoveAccel);
			PacketHandler.centerZ = approach(PacketHandler.centerZ, targetZ, LocalConfig.cameraMoveSpeed, Cursor.cameraMoveAccel);
			HeightState.cameraZ = approach(HeightState.cameraZ, targetHeight, LocalConfig.cameraMoveSpeed, Cursor.cameraMoveAccel);
		}
		if (SceneList.lookAtAccel < 100) {
			int targetX = StreamLoader.fileCount * 128 + 64;
			int targetZ = Trajectory.lookAtY * 128 + 64;
			int dx = targetX - ViewState.cameraX;
			int dy = Interpolator.getTileHeight(Camera.plane, targetX, targetZ, (byte) -56) - LookAtState.height - HeightState.cameraZ;
			int dz = targetZ - PacketHandler.centerZ;
			int distance = (int) Math.sqrt(dx * dx + dz * dz);
			// As packet 76 turns the camera at once: 325.949 steps of 2048 a radian.
			int pitch = Math.max(128, Math.min(383, (int) (325.949 * Math.atan2(dy, distance)) & 2047));
			int yaw = (int) (-325.949 * Math.atan2(dx, dz)) & 2047;
			SidebarState.cameraPitch = approach(SidebarState.cameraPitch, pitch, MinimapState.lookAtSpeed, SceneList.lookAtAccel);
			// The yaw turns the short way round.
			int turn = (yaw - YawState.cameraYaw + 3072 & 2047) - 1024;
			// & 2047 keeps the sum within 0 to 2047.
			YawState.cameraYaw = YawState.cameraYaw + approach(0, turn, MinimapState.lookAtSpeed, SceneList.lookAtAccel) & 2047;
		}
	}

	/** value moved toward target by speed plus accel percent of the gap, without passing it. */
	private static int approach(int value, int target, int speed, int accel) {
		int gap = target - value;
		// Example: gap 200, speed 4, accel 10 gives a step of 4 + 20 = 24. A step that covers the
		// gap lands exactly, so the value never overshoots.
		int step = speed + Math.abs(gap) * accel / 100;
		if (step >= Math.abs(gap))
			return target;
		return value + (gap > 0 ? step : -step);
	}

	/**
	 * States 25 and 30: the frame (when asked for), and in state 30 the scene from the camera
	 * that follows the local player, then the minimap with its icons, compass and flag.
	 */
	static void draw() {
		if (!client.resourcesLoaded || StreamLoader.streamCache == null)
			return;
		if (redrawFrame) {
			redrawFrame = false;
			// Cleared before drawing, so a failed draw is not retried until a redraw is asked for
			// again.
			drawFrame();
		}
		if (LoginState.stage != 30 || MapRenderer.localEntity == null)
			return;
		// A plane change rebuilds the minimap image.
		SceneLocRenderer.handleSelection((byte) 1);
		CollisionMap.updateCamera((byte) -60);
		MenuArea.gameView.makeTarget(55);
		// The returned offsets are kept and passed back next frame.
		viewOffsets = Rasterizer3D.setViewportToClip(viewOffsets);
		SceneRenderer.renderScene(55);
		drawMinimap();
		ChatBox.draw();
	}

	/**
	 * In the game (state 30), before the interfaces are drawn: the model animations and turns of
	 * the interfaces shown (the main and walkable ones, the tab area's and the chat area's) go on
	 * by the ticks since the last frame (BaseSprite.scrollStep).
	 */
	static void animateInterfaces() {
		if (LoginState.stage != 30)
			return;
		// Order: the main and walkable interfaces, then the tab area (secondary first), then the
		// chat area (dialog first).
		PendingQueue.advanceAnimations(MembershipPanel.lastSlotState, 62);
		PendingQueue.advanceAnimations(FileBuffer.walkableInterfaceId, 62);
		PendingQueue.advanceAnimations(RegionData.secondaryInterfaceId != -1 ? RegionData.secondaryInterfaceId
				: HashTable.tabInterfaceIds[KeyState.selectedTab], 62);
		PendingQueue.advanceAnimations(InputBuffer.dialogInterfaceId != -1 ? InputBuffer.dialogInterfaceId
				: MapState.fullscreenInterfaceId, 62);
	}

	/**
	 * Draws the minimap into its view and puts it on the canvas at (550, 4), (drawMinimapIcons leaves
	 * the game view the drawing target).
	 */
	static void drawMinimap() {
		MembershipPanel.drawMinimapIcons((byte) 100);
		try {
			Graphics graphics = PendingQueue.gameCanvas.getGraphics();
			MapView.minimapView.paintBuffer(4, 550, (byte) -12, graphics);
		} catch (Exception ex) {
			PendingQueue.gameCanvas.repaint();
		}
	}

	/**
	 * The frame's border images, each at its place around the game view (4, 4), the minimap
	 * (550, 4), the side bar (553, 205) and the chat box (17, 357).
	 */
	private static void drawFrame() {
		try {
			Graphics graphics = PendingQueue.gameCanvas.getGraphics();
			paint(graphics, MenuContext.borderView, 0, 0);
			paint(graphics, TitleScreen.borderView, 0, 4);
			paint(graphics, InputHandler.borderView, 0, 357);
			paint(graphics, GameState.borderView, 516, 4);
			paint(graphics, Panes.borderView, 516, 205);
			paint(graphics, Frames.borderView, 722, 4);
			paint(graphics, Trajectory.borderView, 743, 205);
			paint(graphics, RegionData.borderView, 496, 357);
			paint(graphics, FileBuffer.cacheManager, 0, 338);
		} catch (Exception ex) {
			PendingQueue.gameCanvas.repaint();
		}
	}

	/**
	 * paintBuffer takes y before x, as in drawMinimap's (4, 550) for (550, 4). A null view is
	 * skipped.
	 */
	private static void paint(Graphics graphics, BaseSprite view, int x, int y) {
		if (view != null)
			view.paintBuffer(y, x, (byte) -12, graphics);
	}

	/**
	 * The minimap's sprites from the sprite archive: the compass, the dots (item, NPC, player,
	 * friend, team mate) and the markers (flag, hint arrow); false while they have not all
	 * arrived.
	 */
	static boolean loadSprites() {
		Archive archive = ByteReader.archive;
		StringNode dots = TextFactory.create(0, "mapdots");
		StringNode markers = TextFactory.create(0, "mapmarker");
		// &= does not short-circuit, so all three requests go out even when an earlier group is
		// missing.
		boolean ready = archive.fetch(PacketHandler.compassLabel);
		ready &= archive.fetch(dots);
		ready &= archive.fetch(markers);
		if (!ready)
			return false;
		Flags.mapDots = sprites(archive, dots);
		InputBuffer.markers = sprites(archive, markers);
		// Set last, because a non-null streamCache is what tick and draw take as "sprites loaded".
		StreamLoader.streamCache = sprites(archive, PacketHandler.compassLabel)[0];
		return true;
	}

	/** Every sprite of the group named name, or null when it is not there (yet). */
	private static Sprite[] sprites(Archive archive, StringNode name) {
		int group = archive.getGroupId(name, (byte) 0);
		if (group == -1 || !LoadHelper.load(0, group, archive, -12404))
			return null;
		Sprite[] sprites = new Sprite[ClientSettings.spriteCount];
		for (int i = 0; i < sprites.length; i++) {
			Sprite sprite = new Sprite();
			sprite.fullWidth = Config.spriteFullWidth;
			sprite.fullHeight = RenderHelper.lastWidth;
			sprite.offsetX = Cursor.spriteOffsetsX[i];
			sprite.offsetY = SoundRegistry.spriteOffsetY[i];
			sprite.width = SceneRenderer.regionHeights[i];
			sprite.height = SpriteCache.spriteWidths[i];
			byte[] indices = EntityRegistry.spritePixels[i];
			sprite.pixels = new int[sprite.width * sprite.height];
			for (int p = 0; p < sprite.pixels.length; p++)
				sprite.pixels[p] = InputHandler.keyCodes[indices[p] & 0xff];
			sprites[i] = sprite;
		}
		// Released only after every sprite has been copied out of the shared arrays.
		NetworkClient.releaseSpriteBuffers(68);
		return sprites;
	}
}
