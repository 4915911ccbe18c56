/**
 * Session state kept next to the connection: the current world, the game state switch, the
 * close of all interfaces, and a few script and menu values.
 */
final class NetworkClient {

	/**
	 * The attack option; entries with it are ordered by the relative combat level.
	 */
	static StringNode attackOption = TextFactory.create(60, "Attack");

	/**
	 * The world this client is logged in to.
	 */
	static int currentWorld;

	/**
	 * The string locals of the running client script.
	 */
	static StringNode[] stringLocals;

	/**
	 * Cycles since a component drag started.
	 */
	static int timerTicks;

	/**
	 * Drops the arrays that the sprite-group decoder (SceneRenderer.decodeSprites) filled, once
	 * the sprites are built from them.
	 */
	static final void releaseSpriteBuffers(int check) {
		try {
			// The arrays are only needed until the sprites are built; dropping them lets the
			// memory be reclaimed.
			Cursor.spriteOffsetsX = null;
			SoundRegistry.spriteOffsetY = null;
			SceneRenderer.regionHeights = null;
			SpriteCache.spriteWidths = null;
			InputHandler.keyCodes = null;
			EntityRegistry.spritePixels = null;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, "NetworkClient.releaseSpriteBuffers(" + check + ')');
		}
	}

	/**
	 * Closes every open interface: the chat dialog, the full-screen interface, the main
	 * interface and the sidebar overlays, as the server's close packet (38) does.
	 */
	static final void reset(byte check) {
		try {
			// Each interface is closed through updateState before its id is cleared; -1 then means
			// none is open.
			if (MembershipPanel.lastSlotState != -1) {
				TitleScreen.updateState(MembershipPanel.lastSlotState, (byte) -22);
				MembershipPanel.lastSlotState = -1;
				// The sidebar and tabs are drawn again without this interface.
				TabArea.redrawTabs = true;
				Flags.redrawSidebar = true;
			}
			if (MapState.fullscreenInterfaceId != -1) {
				TitleScreen.updateState(MapState.fullscreenInterfaceId, (byte) -22);
				InputState.redrawChat = true;
				MapState.fullscreenInterfaceId = -1;
			}
			if (NpcDefinition.lastSelected != -1) {
				TitleScreen.updateState(NpcDefinition.lastSelected, (byte) -22);
				NpcDefinition.lastSelected = -1;
				// Closing it sets state 30; with force false, nothing happens if the state is
				// already 30.
				resetFocus(false, 30);
			}
			if (Archive.sidebarOverlayId != -1) {
				TitleScreen.updateState(Archive.sidebarOverlayId, (byte) -22);
				Archive.sidebarOverlayId = -1;
			}
			if (RegionData.secondaryInterfaceId != -1) {
				TitleScreen.updateState(RegionData.secondaryInterfaceId, (byte) -22);
				RegionData.secondaryInterfaceId = -1;
			}
			// A nonzero count is cleared and the chat area drawn again.
			if (ModelDefinition.idleCount != 0) {
				InputState.redrawChat = true;
				ModelDefinition.idleCount = 0;
			}
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, "NetworkClient.reset(" + check + ')');
		}
	}

	/**
	 * Switches the game state (see LoginState.stage) and asks for the title frame to be drawn
	 * whole again. The client's cycle does the per-state work. Entering the game (25 or 30) loads
	 * the game frame's sprites and views (FileCache.loadResources), and entering a full-screen
	 * interface (35) makes the frame buffer it is drawn in (Screen.frameBuffer); going back to
	 * the title screen from the game releases them and the game's caches (Trajectory.unloadAll),
	 * and the login box shows the form's header lines again (as "Existing User" sets them) in
	 * place of the last login's message.
	 */
	static final void resetFocus(boolean force, int state) {
		try {
			// Without force, switching to the current state does nothing, so nothing is reloaded.
			if (LoginState.stage == state && !force)
				return;
			// The previous state decides which transitions below apply.
			int previous = LoginState.stage;
			LoginState.stage = state;
			SceneState.running = true;
			// Both 25 and 30 load the resources, so moving from 25 to 30 loads them again.
			if (state == 25 || state == 30)
				FileCache.loadResources(false, PendingQueue.gameCanvas, ByteReader.archive);
			// The frame buffer is made only once and is kept after that.
			if (state == 35 && Screen.frameBuffer == null)
				Screen.frameBuffer = ResourceTables.createView(PendingQueue.gameCanvas, (byte) 127, GameShell.HEIGHT, GameShell.WIDTH);
			// After a full-screen interface the game frame is drawn again.
			if (previous == 35)
				GameView.redrawFrame = true;
			// Only a move from a game state (25 or more) to the title state 10 unloads the caches.
			if (state == 10 && previous >= 25) {
				Trajectory.unloadAll(10);
				LoginDialog.showMessage((byte) 96, LoginMessages.recoveryLine1, LoginMessages.recoveryLine2, LoginDialog.recoveryLine3);
			}
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, "NetworkClient.resetFocus(" + force + ',' + state + ')');
		}
	}
}
