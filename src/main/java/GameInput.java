/**
 * The in-game tick's input part (states 30 and 35): the click on the menu, the minimap or the
 * tab strip, the walk to a tile clicked in the game view and the right-click menu rebuild; and
 * each frame the interfaces of the game view and the tab area, the hint arrow, the action text
 * and the open menu.
 */
final class GameInput {

	/**
	 * Takes this tick's mouse and key input, runs what a click chose and rebuilds the menu for the
	 * mouse position.
	 */
	static void tick() {
		Keyboard.poll();
		ClientStateHandler.saveState(true);
		// The system update timer (packet 249) counts down in client ticks.
		if (Renderable.systemUpdateTimer > 1)
			Renderable.systemUpdateTimer--;
		// The click cross counts up by 20 each tick and hides once it reaches 400, that is after
		// 20 ticks.
		if (Cache.crossState != 0) {
			StreamLoader.initialized += 20;
			if (StreamLoader.initialized >= 400)
				Cache.crossState = 0;
		}
		// Runs before the drag and menu handling, so a tile that the last scene draw picked is
		// walked to this tick.
		walkToPickedTile();
		if (IntHashMap.textIndex != 0)
			dragTick();
		// A press on a draggable component starts its drag; while it lasts, its release does
		// what a click does.
		InterfaceHooks.tick();
		if (InteractionState.activeTarget != null)
			SceneLocRenderer.updateScrollWidget(3051);
		else
			FileCache.handleMouseMenu(100);
		ChatBox.clickModes();
		ObjectDefinition.drawSelectionMarker(0);
		PacketHandler.handleButtonClicks(false);
		if (!MenuState.open) {
			Archive.hoveredInterfaceId = -1;
			NpcDefinition.handleInput(102);
		}
		// A "Walk here" asks the next scene draw which tile lies under the click.
		if (Overlay.marker.pending && Camera.scene != null) {
			// Cleared first, so the pick is asked for only once per click.
			Overlay.marker.pending = false;
			Camera.scene.enablePicking(Overlay.marker.posX, Overlay.marker.posY);
		}
	}

	/**
	 * An item drag that a press on a draggable slot started (IntHashMap.textIndex 1 in the tab
	 * area, 2 in the game view, 3 in the chat area): counts its ticks, and on release drops the
	 * item on the slot under the mouse when it was dragged 5 ticks or more and moved over 5
	 * pixels (the two swap, and the server is told), or else counts as a click: it runs the top
	 * menu entry, or opens the menu like handleMouseMenu does.
	 */
	static void dragTick() {
		client.dragCycles++;
		// More than 5 pixels on either axis marks the drag as moved. Once set, the flag stays set
		// for the rest of the drag.
		if (Math.abs(TextFactory.mouseX - ItemDrag.startX) > 5 || Math.abs(EntityRegistry.mouseY - Camera.cameraScrollX) > 5)
			DragFlags.moved = true;
		// The rest runs only on the tick InputFlags.setCount is 0.
		if (InputFlags.setCount != 0)
			return;
		if (IntHashMap.textIndex == 1)
			Flags.redrawSidebar = true;
		if (IntHashMap.textIndex == 3)
			InputState.redrawChat = true;
		// Cleared before the checks below, so a rejected drop still ends the drag.
		IntHashMap.textIndex = 0;
		if (DragFlags.moved && client.dragCycles >= 5) {
			int from = BaseBuffer.selectedIndex;
			int to = FileCache.hoveredSlot;
			NpcDefinition component = EntityRegistry.lookup((byte) -38, DragSource.widgetId);
			// Nothing is swapped or sent unless the mouse is still over the source interface and
			// the target is a different, valid slot of it.
			if (Archive.hoveredInterfaceId != DragSource.widgetId || component == null || to == from || to < 0
					|| to >= component.tileIds.length)
				return;
			// The slots are swapped locally first, then the packet asks the server for the same
			// swap.
			component.swapSlots(from, to, -58);
			// The swap packet (ours): i32 component, u16 from slot, u16 to slot.
			MinimapState.outPacket.writeOpcode(SWAP_OPCODE, 0);
			MinimapState.outPacket.writeInt(DragSource.widgetId, true);
			MinimapState.outPacket.writeShort((byte) 38, from);
			MinimapState.outPacket.writeShort((byte) 38, to);
		} else if ((Buffer.mouseButtonMode == 1 || NpcDefinition.isMarkedSlot(114, Drawing.menuSize - 1)) && Drawing.menuSize > 2)
			Locations.showMenu((byte) 122);
		else if (Drawing.menuSize > 0)
			IsaacRandom.processOpcode(170, Drawing.menuSize - 1);
	}

	/** Opcode of the item swap packet. */
	static final int SWAP_OPCODE = 14;

	/**
	 * Walks to the tile the last scene draw found under a "Walk here" click (Scene.hoverX/Y),
	 * or as near to it as a route reaches.
	 */
	static void walkToPickedTile() {
		if (Scene.hoverX == -1 || MapRenderer.localEntity == null)
			return;
		int x = Scene.hoverX;
		int y = Scene.hoverY;
		// Cleared at once, so one pick leads to one route attempt even when routing fails.
		Scene.hoverX = -1;
		Scene.hoverY = -1;
		if (TileData.route(0, 0, (byte) 0, y, 0, x, true, MapRenderer.localEntity.xPath[0], 0, 0,
				MapRenderer.localEntity.yPath[0], 0)) {
			// The cross shows only when a route was found. Setting initialized to 0 starts its
			// count.
			Scheduler.clickX = Overlay.marker.posX + 4;
			DefinitionCache.clickY = Overlay.marker.posY + 4;
			Cache.crossState = 1;
			StreamLoader.initialized = 0;
		}
	}

	/**
	 * Each frame in the game (state 30), after the game view: the tab strips with the selected
	 * tab, and the tab area with its interface (the sidebar overlay in place of the tab's
	 * interface) and the menu when it is open there.
	 */
	static void draw() {
		if (LoginState.stage != 30 || !client.resourcesLoaded || Panels.sidebarView == null)
			return;
		SceneRenderer.drawDirtyWidgets(true, HashTable.tabInterfaceIds, -1, KeyState.selectedTab, (byte) 35);
		Panels.sidebarView.makeTarget(55);
		Raster2.clearPixels();
		SidebarArt.inventoryBackground.drawClipped(0, 0);
		// While open, a secondary interface takes the place of the selected tab's interface.
		int tab = RegionData.secondaryInterfaceId != -1 ? RegionData.secondaryInterfaceId
				: HashTable.tabInterfaceIds[KeyState.selectedTab];
		// A drag started on this interface is a drag in the tab area (FileCache.handleMouseMenu).
		Interfaces.openSidebarId = tab;
		if (tab != -1)
			ObjectDefinition.placeObject(0, 190, 0, 56, 261, tab, ErrorWrapper.lastHoverId);
		if (MenuState.open && MenuContext.menuArea == 1)
			FrameDrawer.drawFrame((byte) 123);
		try {
			java.awt.Graphics graphics = PendingQueue.gameCanvas.getGraphics();
			Panels.sidebarView.paintBuffer(205, 553, (byte) -12, graphics);
		} catch (Exception ex) {
			// Without canvas graphics, repaint asks AWT to draw later and the frame goes on.
			PendingQueue.gameCanvas.repaint();
		}
		// The game view becomes the drawing target again for the rest of the frame.
		MenuArea.gameView.makeTarget(55);
	}

	/**
	 * Over the 3D view, before it is shown: the interfaces open in the game view (the walkable
	 * one, then the main one), then the open menu or the top-left action text.
	 */
	static void drawGameView() {
		if (FileBuffer.walkableInterfaceId != -1)
			ObjectDefinition.placeObject(0, 512, 0, 56, 334, FileBuffer.walkableInterfaceId, -1);
		if (MembershipPanel.lastSlotState != -1)
			ObjectDefinition.placeObject(0, 512, 0, 56, 334, MembershipPanel.lastSlotState, EntityLookup.mainHover);
		drawHintArrow();
		if (MenuState.open && MenuContext.menuArea == 0)
			FrameDrawer.drawFrame((byte) 123);
		else
			OverlayRenderer.draw(0);
	}

	/** Stands for a hinted tile where the arrow is placed like an actor. */
	private static final Locations hintTile = new Locations();

	/**
	 * Packet 91's hint arrow in the game view, a yellow arrow pointing down at its target: the
	 * NPC (type 1), the player (10), or the point of a tile (2) at the given height.
	 */
	static void drawHintArrow() {
		MapObject target = null;
		int lift = 0;
		// An index outside the array leaves no target, so nothing is drawn.
		if (RegionData.hintType == 1 && ClientStateHandler.loadTickCount >= 0
				&& ClientStateHandler.loadTickCount < TextFactory.entities.length)
			target = TextFactory.entities[ClientStateHandler.loadTickCount];
		else if (RegionData.hintType == 10 && HintConfig.resetFlag >= 0 && HintConfig.resetFlag < PlayerList.players.length)
			target = PlayerList.players[HintConfig.resetFlag];
		else if (RegionData.hintType == 2) {
			target = hintTile;
			// Tile to fine units: 128 per tile, taken from the region base, plus the hint offset.
			hintTile.fineX = (Skeleton.hintX - CameraState.baseX) * 128 + HintArrow.offsetX;
			hintTile.fineY = (HintState.tileY - ViewOrigin.baseY) * 128 + HintArrowState.offsetY;
			lift = ObjectDefinition.unusedCounter * 4;
		}
		// The target must lie within the 104 by 104 tile area, which is fine coordinates 0 to
		// 13311.
		if (target == null || target.fineX < 0 || target.fineY < 0 || target.fineX >= 104 * 128 || target.fineY >= 104 * 128)
			return;
		// The hint tile adds no model height, while actors add their extentUp. The extra 30 lifts
		// the arrow above that.
		if (!GameUi.project(target, lift + (target == hintTile ? 0 : target.extentUp) + 30))
			return;
		int x = target.screenX;
		int y = target.screenY;
		// A 7 by 12 shaft ends at y-9. The head below narrows from 15 pixels to 1 over 8 rows,
		// with its tip at (x, y-1).
		Raster2.fillRect(x - 3, y - 20, 7, 12, 0xffff00);
		for (int row = 0; row < 8; row++)
			Raster2.fillRect(x - 7 + row, y - 8 + row, 15 - 2 * row, 1, 0xffff00);
	}
}
