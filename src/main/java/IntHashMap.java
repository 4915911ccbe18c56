/**
 * Maps int keys to their positions in a source array through an open-addressed table, and also
 * holds static client routines: queuing timed entries in GameState.pendingSpawns, refreshing
 * entities in render order, building an IndexedSprite from shared sprite arrays, arming a
 * 600-count load countdown, and driving the login screens from mouse clicks and typed keys. The
 * constructor fills the table once and getValue only reads it, so an instance does not change
 * after construction. The static initializer creates the text nodes and clearReferences drops
 * them. Every method rethrows a RuntimeException through ErrorWrapper.wrapException with a tag and
 * its arguments.
 */
final class IntHashMap {
	static int tickCount;
	static int pendingBuildCount;
	static int spawnCount;
	static int cycleCount;
	static InputHandler menuState;
	static int refreshCount;
	/**
	 * Holds pairs, with the key at an even index and its source index at the next odd one. A value
	 * of -1 marks an empty slot, and the table always has more slots than keys, so every probe
	 * ends.
	 */
	private int[] hashTable;
	static int buildCount;
	static int pendingFlag;
	/**
	 * Reuses the pending entry that matches layer, kind, column and row, or else creates, prepares
	 * and appends one. It then overwrites that entry's target, orientation, shape, delay and
	 * duration, so repeated calls for one cell keep a single entry.
	 */
	static final void queueEntry(int targetId, int shape, int column, int orientation, int delay,
			int duration, int row, int layer, int kind, byte mode) {
		try {
			Ticker ticker = (Ticker) GameState.pendingSpawns.first(mode - 14225);
			spawnCount++;
			Ticker ticker1 = null;
			// Reuse a queued entry with the same layer, kind and position
			while (ticker != null) {
				if (ticker.layer == layer && ticker.kind == kind && ticker.column == column
						&& ~ticker.row == ~row) {
					ticker1 = ticker;
					break;
				}
				ticker = (Ticker) GameState.pendingSpawns.next(true);
			}
			if (ticker1 == null) {
				ticker1 = new Ticker();
				ticker1.layer = layer;
				ticker1.kind = kind;
				ticker1.column = column;
				ticker1.row = row;
				TextFactory.prepare(-8868, ticker1);
				GameState.pendingSpawns.add(12800, ticker1);
			}
			ticker1.targetId = targetId;
			ticker1.orientation = orientation;
			ticker1.shape = shape;
			if (mode != 69)
				msgTrade = null;
			ticker1.delay = delay;
			ticker1.duration = duration;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					("qd.D(" + targetId + ','
							+ shape + ',' + column + ',' + orientation + ','
							+ delay + ',' + duration + ',' + row + ','
							+ layer + ',' + kind + ','
							+ mode + ')'));
		}
	}
	/**
	 * Nulls the static text nodes, including both aliases set in the static initializer. Any guard
	 * other than -1 also calls handleInput(-104), which bumps tickCount and calls
	 * ErrorWrapper.update, then returns before any login handling because its mode is not 1.
	 */
	public static void clearReferences(int guard) {
		try {
			slotIds = null;
			if (guard != -1)
				handleInput(-104);
			msgRedText = null;
			menuState = null;
			msgPleaseTry = null;
			msgWishesTrade = null;
			msgTrade = null;
			msgPreparedSound = null;
			msgDefault = null;
			msgScapeMain = null;
			msgPasswordHint = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					("qd.F(" + guard + ')'));
		}
	}
	/**
	 * Builds a new IndexedSprite from the full size, the palette and the first entry of each
	 * shared sprite array, all read before NetworkClient.releaseSpriteBuffers runs.
	 */
	static final IndexedSprite buildSnapshot(int guard) {
		try {
			buildCount++;
			IndexedSprite sprite = new IndexedSprite();
			sprite.fullWidth = Config.spriteFullWidth;
			sprite.fullHeight = RenderHelper.lastWidth;
			sprite.offsetX = Cursor.spriteOffsetsX[0];
			sprite.offsetY = SoundRegistry.spriteOffsetY[0];
			if (guard != 260)
				msgScapeMain = null;
			sprite.width = SceneRenderer.regionHeights[0];
			sprite.height = SpriteCache.spriteWidths[0];
			sprite.palette = InputHandler.keyCodes;
			sprite.pixels = EntityRegistry.spritePixels[0];
			NetworkClient.releaseSpriteBuffers(97);
			return sprite;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					("qd.E(" + guard + ')'));
		}
	}
	static final void resetTimer(int guard) {
		try {
			synchronized (SyncLock.monitor) {
				// Schedule the task only when the countdown is not already running
				if (MapRenderer.pendingLoads == 0)
					TaskScheduler.queue.schedule(5, new SceneLocRenderer(), (byte) 2);
				// The count is set after the check, so a repeat call restarts it at 600 instead of
				// queuing a second task. Holding the monitor keeps the check and the set together.
				MapRenderer.pendingLoads = 600;
				if (guard > -102)
					buildSnapshot(-102);
			}
			cycleCount++;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					("qd.C(" + guard + ')'));
		}
	}
	/**
	 * Acts only when LoginState.stage is 10 and mode is 1. The mouse is shifted by (202, 171) into
	 * the login box. Each button is a 150 by 40 hit box centered on its point, so the left button
	 * at (100, 120) spans x 25 to 175 and y 100 to 140.
	 */
	static final void handleInput(int mode) {
		try {
			tickCount++;
			ErrorWrapper.update(mode ^ 0xffffffaf);
			if (LoginState.stage != 10)
				return;
			int button = GameState.clickMode;
			if (mode != 1)
				return;
			int x = TextFactory.mouseX - 202;
			int y = EntityRegistry.mouseY - 171;
			// On screen 0, the left button opens screen 3 with field 0 focused, and the right one
			// sets the three header lines and opens screen 2.
			if (Ticker.loginScreen == 0) {
				int buttonY = 120;
				int leftX = 100;
				if (button == 1 && x >= leftX - 75 && x <= leftX + 75
						&& y >= buttonY - 20 && y <= buttonY + 20) {
					LoginFocus.activeField = 0;
					Ticker.loginScreen = 3;
				}
				int rightX = 260;
				if (button == 1 && x >= rightX - 75 && x <= rightX + 75
						&& y >= buttonY - 20 && y <= buttonY + 20) {
					client.headerLine1 = LoginMessages.recoveryLine1;
					Ticker.loginScreen = 2;
					client.headerLine2 = LoginMessages.recoveryLine2;
					LoginFocus.activeField = 0;
					client.headerLine3 = LoginDialog.recoveryLine3;
				}
				return;
			}
			if (Ticker.loginScreen == 2) {
				int leftX = 100;
				int fieldY = 60;
				int buttonY = 150;
				fieldY += 30;
				// A click with y from 75 up to 90 focuses field 0, and y from 90 up to 105 focuses
				// field 1.
				if (button == 1 && y >= fieldY - 15 && y < fieldY)
					LoginFocus.activeField = 0;
				fieldY += 15;
				if (button == 1 && y >= fieldY - 15 && y < fieldY)
					LoginFocus.activeField = 1;
				fieldY += 15;
				if (button == 1 && x >= leftX - 75 && x <= leftX + 75
						&& y >= buttonY - 20 && y <= buttonY + 20) {
					// Submit normalizes the username, shows the submit message and returns, so the
					// key queue is not drained on that call.
					client.usernameInput = client.usernameInput.toIdentifier(16368).toUpperCaseLatin(-14211);
					LoginDialog.showMessage((byte) 96, LoginMessages.submitLine1,
							LoginMessages.submitLine2, LoginSettings.submitExtra);
					NetworkClient.resetFocus(false, 20);
					return;
				}
				int rightX = 260;
				if (button == 1 && x >= rightX - 75 && x <= rightX + 75
						&& y >= buttonY - 20 && y <= buttonY + 20) {
					// Cancel returns to screen 0 and empties both fields.
					Ticker.loginScreen = 0;
					client.passwordInput = client.blankText;
					client.usernameInput = client.blankText;
				}
				while (ObjectDefinition.advanceQueue(mode ^ 0xffffffab)) {
					// Only characters from the allowed set are typed into a field
					boolean allowed = false;
					for (int index = 0; index < Flags.allowedChars.length(-123); index++) {
						if (ResourceLoader.keyChar == Flags.allowedChars.unsignedByteAt(false, index)) {
							allowed = true;
							break;
						}
					}
					// Modifier 85 on a non-empty field replaces it with copyRange up to its length
					// minus one. Modifier 84 or 80 moves focus to the other field. An allowed
					// character is appended while the username is under 12 or the password under
					// 20.
					if (LoginFocus.activeField == 0) {
						if (KeyState.modifier == 85 && client.usernameInput.length(-123) > 0)
							client.usernameInput = client.usernameInput.copyRange(
									-1 + client.usernameInput.length(-123), (byte) 116, 0);
						if (KeyState.modifier == 84 || KeyState.modifier == 80)
							LoginFocus.activeField = 1;
						// With mode 1, mode ^ 0xffffff84 is -123, the same argument the other
						// length calls pass.
						if (allowed && client.usernameInput.length(mode ^ 0xffffff84) < 12)
							client.usernameInput = client.usernameInput.appendChar(ResourceLoader.keyChar, mode - 17187);
					} else if (LoginFocus.activeField == 1) {
						if (KeyState.modifier == 85 && client.passwordInput.length(-123) > 0)
							client.passwordInput = client.passwordInput.copyRange(
									-1 + client.passwordInput.length(-123), (byte) 116, 0);
						if (KeyState.modifier == 84 || KeyState.modifier == 80)
							LoginFocus.activeField = 0;
						if (allowed && client.passwordInput.length(-123) < 20)
							client.passwordInput = client.passwordInput.appendChar(ResourceLoader.keyChar, mode - 17187);
					}
				}
				return;
			}
			// Screen 3 has one button, centered at (180, 150), that returns to screen 0.
			if (Ticker.loginScreen == 3) {
				int centerX = 180;
				int buttonY = 150;
				if (button == 1 && x >= centerX - 75 && x <= centerX + 75
						&& y >= buttonY - 20 && y <= buttonY + 20) {
					Ticker.loginScreen = 0;
				}
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					("qd.B(" + mode + ')'));
		}
	}
	/**
	 * Returns the source index stored for key, or -1 once the probe reaches an empty slot.
	 */
	final int getValue(int key, byte bits) {
		try {
			lookupCount++;
			if (bits <= 21)
				getValue(-1, (byte) 112);
			int mask = -2 + hashTable.length;
			// The shift count 1463392257 is taken mod 32 as 1, and mask is 2*size - 2, so slot is
			// 2 * (key & (size - 1)), the constructor's start. For example, size 8 and key 13
			// start at index 10, and each step moves to the next pair and wraps.
			int slot = key << 1463392257 & mask;
			for (;;) {
				int entry = hashTable[slot];
				if (key == entry)
					return hashTable[1 + slot];
				// ~entry == 0 means entry is -1, an empty slot, so the key is absent.
				if (~entry == 0)
					return -1;
				slot = 2 + slot & mask;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					("qd.G(" + key + ',' + bits + ')'));
		}
	}
	static int combineFlags(int x, int y) {
		try {
			return x | y;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					("qd.H(" + x + ',' + y + ')'));
		}
	}
	static final void updateEntities(int guard) {
		try {
			// Walks the first MapState.count ids of renderOrder (~index > ~count means index <
			// count). It skips empty entity slots and refreshes each entity with its definition's
			// heightScale.
			for (int index = 0; ~index > ~MapState.count; index++) {
				int id = ClientStateHandler.renderOrder[index];
				MapRenderer scene = TextFactory.entities[id];
				if (scene != null)
					Archive.refresh(scene.definition.heightScale, scene, 128);
			}
			if (guard > -59)
				msgRedText = null;
			refreshCount++;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					("qd.A(" + guard + ')'));
		}
	}
	IntHashMap(int[] source) {
		try {
			// Open-addressing table of key/index pairs, sized above 1.5 times the key count
			int size = 1;
			// The shift count 1087097249 acts as 1, so size doubles until it exceeds len + len/2.
			// For example, 4 keys give 6, so size is 8 and the table holds 16 ints.
			while (~((source.length >> 1087097249) + source.length) <= ~size)
				size <<= 1;
			hashTable = new int[size + size];
			for (int index = 0; index < size + size; index++)
				hashTable[index] = -1;
			int src = 0;
			while (true) {
				// ~length >= ~src is src >= length, the end of the source.
				if (~source.length >= ~src)
					return;
				// Probes linearly from key & (size - 1), testing emptiness on the value half of
				// each pair. A duplicate key gets a later slot, so getValue finds the copy
				// inserted first.
				int slot = source[src] & size - 1;
				for (;;) {
					if (~hashTable[1 + slot + slot] == 0) {
						// slot - -slot and slot + (slot + 1) are 2*slot and 2*slot+1, where the
						// key and its source index go.
						hashTable[slot - -slot] = source[src];
						hashTable[slot + (slot + 1)] = src;
						break;
					}
					slot = size - 1 & slot + 1;
				}
				src++;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					("qd.<init>(" + (source != null ? "{...}" : "null") + ')'));
		}
	}
	static StringNode msgPasswordHint = TextFactory.create(58,
			"Wir vermuten)1 dass jemand Ihr Passwort kennt)3");
	static int lookupCount;
	static volatile int loadState;
	static StringNode msgScapeMain;
	static int textIndex;
	private static StringNode msgPreparedSound;
	static StringNode msgPleaseTry;
	static StringNode msgRedText;
	static StringNode msgDefault;
	static StringNode msgTrade;
	private static StringNode msgWishesTrade;
	static long lastTimeMillis;
	static int[] slotIds;
	static {
		menuState = new InputHandler();
		loadState = 0;
		msgRedText = TextFactory.create(-115, " )2> @yel@");
		msgPreparedSound = TextFactory.create(74, "Prepared sound engine");
		msgScapeMain = TextFactory.create(85, "scape main");
		msgPleaseTry = TextFactory.create(104,
				"Bitte versuchen Sie)1");
		// msgDefault and msgTrade share the nodes of msgPreparedSound and msgWishesTrade, so
		// nulling one field leaves its alias set.
		msgDefault = msgPreparedSound;
		textIndex = 0;
		msgWishesTrade = TextFactory.create(-55, "wishes to trade with you)3");
		msgTrade = msgWishesTrade;
	}

	static int actionCount;
}
