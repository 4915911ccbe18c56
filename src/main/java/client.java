/**
 * The game client: the applet's main class. It runs the game states on the shell's loop.
 */
public final class client extends GameShell {

	@Override
	void startUp() {
		// Shown before anything loads, so the window is not blank during startup.
		drawLoadingBar(0, "Starting up");
		// The scene draws textures unless the lowmem parameter chose low memory (StringNode.clearState).
		Scene.isoMapViewLowMem = Scene.lowMemory;
		// startUp cannot throw IOException, so a failure here is rethrown unchecked and ends
		// startup.
		try {
			LoadingStages.open(this);
		} catch (java.io.IOException ex) {
			throw new RuntimeException(ex);
		}
		SoundSystem.start();
	}

	/**
	 * One tick of the current game state (LoginState.stage).
	 */
	@Override
	void processTick() {
		// Counts every tick in every state, so cycle-based timing also runs while loading and
		// logging in.
		GameState.cycle++;
		switch (LoginState.stage) {
		case 0:
		case 5:
			LoadingStages.tick();
			break;
		case 10:
			TitleState.tick();
			break;
		case 20:
		case 40:
			GameConnection.loginTick();
			break;
		case 25:
			GameView.tick();
			break;
		case 30:
		case 35:
			// processFrame sets this back to 0 once a game frame is drawn.
			BaseSprite.scrollStep++;
			// When gameTick returns false, the rest of this tick's game steps are skipped.
			if (!GameConnection.gameTick())
				break;
			TileProcessor.processPending();
			MobList.stepActors();
			// After the actors step, so the camera eases toward their new positions.
			GameView.cameraTick();
			SoundSystem.tick();
			GameInput.tick();
			// Last, so packets queued by this tick's input go out in the same tick.
			GameConnection.flush();
			break;
		}
	}

	/**
	 * Draws the current game state; while nothing else draws, the shell's loading bar stays. A
	 * full-screen interface (state 35) takes the whole canvas.
	 */
	@Override
	void processFrame() {
		switch (LoginState.stage) {
		case 0:
		case 5:
			LoadingStages.draw(this);
			break;
		case 10:
		// State 20 (logging in) draws the same title frame.
		case 20:
			TitleState.draw();
			break;
		case 25:
		case 30:
			GameView.animateInterfaces();
			GameView.draw();
			GameInput.draw();
			BaseSprite.scrollStep = 0;
			break;
		case 35:
			ResourceTables.resetAndRedraw(false);
			break;
		case 40:
			GameConnection.drawConnectionLost();
			break;
		}
	}

	/**
	 * Nonzero only to test the alternative control paths: while it is 0, every loop of the form
	 * skipCheck || cond runs normally.
	 */
	static int flowFlag;
	/** The text typed into the login form's username line. */
	static StringNode usernameInput = TextStrings.blankLabel;
	/** The text typed into the login form's password line. */
	static StringNode passwordInput = TextStrings.blankLabel;
	/** The three message lines of the login box. */
	static StringNode headerLine1 = TextStrings.blankLabel;
	static StringNode headerLine2 = TextStrings.blankLabel;
	static StringNode headerLine3 = TextStrings.blankLabel;
	/** The empty text. */
	static StringNode blankText = TextStrings.blankLabel;
	/** The text under the title screen's loading bar. */
	static StringNode loadingText = TextStrings.blankLabel;
	/** The terrain ("m{x}_{y}") file of each loaded region. */
	static byte[][] terrainData;
	/** Set once the game frame's sprites and views are loaded (FileCache.loadResources). */
	static boolean resourcesLoaded;
	/** The empty name: the file name of a group's only file. */
	static StringNode defaultKey = TextStrings.blankLabel;
	/** Archive 1 (frame bases); its checksum is the second one the login block sends. */
	static Archive interfaceIndex;
	/** An archive whose cache resetAllCaches empties. */
	static Archive resourceCache;
	/** Indices of the players to drop after a player update (RemovalState.count of them). */
	static int[] removedNpcs = new int[2048];
	/** Indices of the NPCs to drop after an NPC update (EntityUpdate.idleFlag of them). */
	static int[] entityIndices = new int[1000];
	/** Ticks since an inventory item drag began; the item moves only after 5. */
	static int dragCycles;
	/** Game ticks the current song has played. */
	static int playbackTicks;
	/** The value of packet 128 (shown on the sidebar). */
	static int sidebarValue;
	/** Counts the sixth item option actions sent. */
	static int option6Count;

	/**
	 * The plane a tile's locs are drawn on: 0 for a tile with setting bit 8, the plane below when
	 * the tile above (plane 1) is a bridge (setting bit 2), else its own.
	 */
	static final int readFlags(int y, boolean check, int x, int plane) {
		// Bit 8 wins over the bridge check below.
		if ((SceneFlags.tileFlags[plane][x][y] & 8) != 0) {
			return 0;
		}
		// Only plane 1 is checked for bit 2: a plane 2 tile over a plane 1 bridge draws on plane
		// 1.
		if (plane > 0 && (SceneFlags.tileFlags[1][x][y] & 2) != 0) {
			return plane - 1;
		}
		return plane;
	}

	/**
	 * The x (0-7) of local tile (x, y) after its 8 x 8 chunk is turned rotation quarter turns
	 * clockwise.
	 */
	static final int rotateX(byte check, int x, int y, int rotation) {
		// Paired with TileRotation.rotateY: one turn takes (2, 5) to (5, 5).
		rotation &= 3;
		if (rotation == 0) {
			return x;
		}
		if (rotation == 1) {
			return y;
		}
		if (rotation == 2) {
			return 7 - x;
		}
		return 7 - y;
	}
}
