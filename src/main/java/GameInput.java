/**
 * The input part of the in-game tick (states 30 and 35): the click on the menu, the minimap or
 * the tab strip, the walk to a tile clicked in the game view and the right-click menu rebuild.
 */
final class GameInput {

	/**
	 * Takes this tick's mouse input, runs what a click chose and rebuilds the menu for the
	 * mouse position.
	 */
	static void tick() {
		ClientStateHandler.saveState(true);
		if (Cache.crossState != 0) {
			StreamLoader.initialized += 20;
			if (StreamLoader.initialized >= 400)
				Cache.crossState = 0;
		}
		walkToPickedTile();
		FileCache.handleMouseMenu(100);
		ChatBox.clickModes();
		ObjectDefinition.drawSelectionMarker(0);
		PacketHandler.handleButtonClicks(false);
		if (!MenuState.open)
			NpcDefinition.handleInput(102);
		// A "Walk here" asks the next scene draw which tile lies under the click.
		if (Overlay.marker.pending && Camera.scene != null) {
			Overlay.marker.pending = false;
			Camera.scene.enablePicking(Overlay.marker.posX, Overlay.marker.posY);
		}
	}

	/**
	 * Walks to the tile the last scene draw found under a "Walk here" click (Scene.hoverX/Y),
	 * or as near to it as a route reaches.
	 */
	static void walkToPickedTile() {
		if (Scene.hoverX == -1 || MapRenderer.localEntity == null)
			return;
		int x = Scene.hoverX;
		int y = Scene.hoverY;
		Scene.hoverX = -1;
		Scene.hoverY = -1;
		if (TileData.route(0, 0, (byte) 0, y, 0, x, true, MapRenderer.localEntity.xPath[0], 0, 0,
				MapRenderer.localEntity.yPath[0], 0)) {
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
		int tab = RegionData.secondaryInterfaceId != -1 ? RegionData.secondaryInterfaceId
				: HashTable.tabInterfaceIds[KeyState.selectedTab];
		if (tab != -1)
			ObjectDefinition.placeObject(0, 190, 0, 56, 261, tab, ErrorWrapper.lastHoverId);
		if (MenuState.open && MenuContext.menuArea == 1)
			FrameDrawer.drawFrame((byte) 123);
		try {
			java.awt.Graphics graphics = PendingQueue.gameCanvas.getGraphics();
			Panels.sidebarView.paintBuffer(205, 553, (byte) -12, graphics);
		} catch (Exception ex) {
			PendingQueue.gameCanvas.repaint();
		}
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
		if (MenuState.open && MenuContext.menuArea == 0)
			FrameDrawer.drawFrame((byte) 123);
		else
			OverlayRenderer.draw(0);
	}
}
