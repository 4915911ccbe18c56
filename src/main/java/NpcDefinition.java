/*
 * Holds one decoded interface-style definition, plus static client code that sits beside it.
 * decodeDefinition and decodeState read two different wire layouts from a ByteReader into the same
 * fields, branching on a type byte. The getters (getCachedModel, getModelFor, getSpriteFor,
 * getModelAt) turn the decoded ids into fonts, sprites and models through shared caches, and
 * report a missing asset by setting Ticker.loadFailed. handleInput rebuilds the right-click menu
 * from whatever the mouse is over in the game, tab and chat regions, then orders the entries by
 * action code. loadResources builds the title screen views, palettes and buffers once, guarded by
 * TitleScreen.loaded.
 */
import java.awt.Component;

final class NpcDefinition extends Buffer {
	boolean hasOverlay;
	StringNode headIcon;
	int slotCount;
	boolean needsRedraw;
	static int loadCount;
	/**
	 * Model kind that getModelAt uses when asked for the default model, paired with defaultAnim.
	 * Only type 6 data from decodeDefinition changes them; otherwise they stay at 1 and -1, and
	 * getModelAt turns that pair into a null return.
	 */
	private int modeType;
	int colorIndex = 0;
	StringNode[] spriteArray;
	static StringNode labelText = TextFactory.create(95, "welle:");
	/**
	 * Per-slot ids of the grid, gridWidth*gridHeight entries long, allocated by decodeDefinition
	 * only for types 2 and 7. colors is its parallel array, and swapSlots moves entries of the two
	 * arrays together.
	 */
	int[] tileIds;
	Object[] dataBuffer;
	Object[] objectCache;
	StringNode defaultSprite = client.blankText;
	int stance;
	StringNode backupSprite;
	int animFrame;
	int baseLevel;
	Object[] auxObjects;
	int width;
	int targetIndex;
	boolean isSolid;
	static StringNode defaultIcon;
	static int instanceCount;
	int animIndex = 0;
	int modelId;
	boolean hasExtra;
	int turnRate;
	int baseHeight;
	int walkAnim;
	int height;
	boolean isInteractive;
	static int sortSeed;
	int idleAnim;
	/**
	 * With typeFlag, the model kind and id that getModelAt uses for the non-default model. A
	 * stored 65535 is turned into -1 by both decoders.
	 */
	int overlayId;
	int typeCode;
	/**
	 * Records which decoder filled the object: decodeState sets it true, decodeDefinition sets it
	 * false.
	 */
	boolean isVisible;
	int size;
	boolean hasAlpha;
	static int sortCount;
	int attackAnim;
	Object[] modelData;
	static int callCount;
	static int updateCount;
	int ambient;
	int depth;
	StringNode minimapIcon;
	StringNode cursorIcon;
	int shadow;
	int anchorX;
	int anchorY;
	int scale;
	boolean flipped;
	Object[] frameList;
	boolean isRotated;
	boolean isTransparent;
	int pitch;
	int rotation;
	int opcode;
	NpcDefinition[] subModels;
	int[] colors;
	int groupId;
	Object[] frames;
	int actionMask;
	int idleDelay;
	static int loadDepth = 0;
	int tintColor;
	Object[] rightFrames;
	int moveSpeed;
	/**
	 * Only the upper 16 bits are used: both decoders add them to groupId and boundsHeight. At the
	 * constructor value -1, those bits are 0xFFFF0000.
	 */
	int sizeBits;
	static StringNode bannerIcon = TextFactory.create(-104, ": ");
	boolean isAlternate;
	int overlayIndex;
	StringNode[] iconArray;
	int[] animOffsets;
	Object[] leftFrames;
	int depthOffset;
	Object[] extraFrames;
	int[][] vertexGroups;
	Object[] hatFrames;
	StringNode secondaryIcon;
	static StringNode titleIcon;
	int combatLevel;
	static int initCount;
	boolean isFollowing;
	boolean isSwimming;
	Object[] bodyFrames;
	boolean isRunning;
	static int decodeCount;
	int respawnTime;
	Object[] legFrames;
	static StringNode ignoreMessage = TextFactory.create(-83, " steht bereits auf Ihrer Ignorieren)2Liste(Q");
	int[] yOffsets;
	int[] xOffsets;
	static int spawnCount;
	static int readStatsCount;
	int walkSpeed;
	int targetX;
	static int creationCount;
	static int lookupCount;
	/**
	 * Sprite id that getModelFor uses when useDefault is set; modelIndex is the other choice. Both
	 * stay -1 unless type 5 data is decoded, and -1 makes getModelFor return null.
	 */
	int defaultModel;
	int faceRotation;
	int bodyWidth;
	/**
	 * -1 means no single interface covers the whole screen, so handleInput tests the separate
	 * game, tab and chat regions instead.
	 */
	static int lastSelected;
	static int lastAnim;
	int gridWidth;
	private int defaultAnim;
	int sideSpeed;
	int gridHeight;
	int lightFlags;
	int typeFlag;
	int faceFlags;
	boolean isMoving;
	boolean isHidden;
	/**
	 * Twenty sprite ids, one per slot, with -1 where a slot has none. getSpriteFor indexes this
	 * array and returns null for -1. Only type 2 data allocates it, together with lightLevels and
	 * animOffsets.
	 */
	int[] modelIds;
	/**
	 * True when a selected spell that may target components (SpellState.targetFlags bit 32) can
	 * be cast on this one: decoded in the new format, set by script op 1323.
	 */
	boolean spellTarget;
	Object[] altFrames;
	int modelIndex;
	Object[] hoverFrames;
	static Archive clipCache;
	int[] lightLevels;
	int boundsHeight;
	Object[] tailFrames;
	int alpha;
	static StringNode closeIcon;
	Object[] headFrames;
	private static StringNode confirmIcon;
	
	static {
		// defaultIcon is set to the same object as confirmIcon, so the constructor gives every new
		// definition that text as its cursorIcon until a decoder replaces it.
		sortCount = 0;
		lastAnim = 0;
		creationCount = 0;
		titleIcon = TextFactory.create(89, "oberen Rand der Webseite ausw-=hlen)3");
		lastSelected = -1;
		closeIcon = TextFactory.create(122, "cross");
		confirmIcon = TextFactory.create(124, "Ok");
		defaultIcon = confirmIcon;
	}
	
	/**
	 * Drops the static text and archive references so they can be garbage collected. After it runs
	 * defaultIcon is null, so definitions constructed later start with a null cursorIcon.
	 */
	public static void releaseStatics(int index) {
		try {
			clipCache = null;
			titleIcon = null;
			confirmIcon = null;
			labelText = null;
			int unused = 44 / ((index - 31) / 34);
			ignoreMessage = null;
			bannerIcon = null;
			closeIcon = null;
			defaultIcon = null;
		} catch (RuntimeException e1) {
			// Runtime failures are rethrown through ErrorWrapper with a method tag and the
			// arguments appended; every method here repeats this pattern.
			throw ErrorWrapper.wrapException(e1, new StringBuffer("me.N(").append(index).append(')').toString());
		}
	}
	
	/**
	 * Returns the font for modelId, first from SceneLocRenderer.snapshotCache and otherwise loaded
	 * from ByteReader.archive and stored under modelId. An id of -1 gives null.
	 */
	final BitmapFont getCachedModel(boolean forced) {
		try {
			// Ticker.loadFailed is the shared flag that callers read after these loaders. Here it
			// starts at the caller's value and is forced true when the archive has no data.
			Ticker.loadFailed = forced;
			spawnCount++;
			if (modelId == -1)
				return null;
			BitmapFont cached = (BitmapFont) SceneLocRenderer
					.snapshotCache.findRecord((long) modelId, (byte) -77);
			if (cached != null)
				return cached;
			BitmapFont loaded = LabelPool.load(33538048, modelId,
					ByteReader.archive, 0);
			if (loaded == null) {
				Ticker.loadFailed = true;
				// With client.flowFlag at zero, a null load returns at this point and nothing is
				// cached.
				if (client.flowFlag == 0)
					return loaded;
			}
			SceneLocRenderer.snapshotCache.putRecord(50, loaded,
					modelId);
			return loaded;
		} catch (RuntimeException e1) {
			throw ErrorWrapper.wrapException(e1, new StringBuffer("me.H(").append(forced).append(')').toString());
		}
	}
	
	/**
	 * Rebuilds the right-click menu and the hover state from the current mouse position. It tests
	 * the game view, the tab area and the chat area in turn, with each pass writing
	 * HoverState.hoverId and ErrorWrapper.hoverChild before they are copied and cleared.
	 */
	static final void handleInput(int index) {
		int flowState = client.flowFlag;
		try {
			updateCount++;
			// Returns unless GameScreen.overlayMode is 0, since ~x equals -1 only when x is 0.
			if (~GameScreen.overlayMode != -1)
				return;
			// Resets the menu to one entry, the cancel text with action code 1003; later entries
			// go after it.
			Lookup.menuTexts[0] = GameString.cancelText;
			ActionTable.types[0] = 1003;
			Drawing.menuSize = 1;
			// When lastSelected is not -1, only that interface is hit-tested over the full 765 by
			// 503 area (with the second one drawn over it, Archive.sidebarOverlayId). The method
			// returns early, so there is no sorting or chat redraw.
			if (~lastSelected != 0) {
				HoverState.hoverId = -1;
				ErrorWrapper.hoverChild = -1;
				InterfaceWalker.processHover((byte) 110, 0, EntityRegistry.mouseY, TextFactory.mouseX,
						lastSelected, 0, 503, 765, 0);
				if (Archive.sidebarOverlayId != -1)
					InterfaceWalker.processHover((byte) 110, 0, EntityRegistry.mouseY, TextFactory.mouseX,
							Archive.sidebarOverlayId, 0, 503, 765, 0);
				EntityLookup.mainHover = HoverState.hoverId;
				StringNode.mainHoverChild = ErrorWrapper.hoverChild;
				return;
			}
			Setup.prepareMenu(-128);
			HoverState.hoverId = -1;
			ErrorWrapper.hoverChild = -1;
			// Game-view region: the tests reduce to 4 < x < 516 and 4 < y < 338, because ~v < -5
			// means v > 4 and ~v > -339 means v < 338.
			if (~TextFactory.mouseX < -5
					&& EntityRegistry.mouseY > 4
					&& TextFactory.mouseX < 516
					&& ~EntityRegistry.mouseY > -339) {
				// An interface open in the game view (MembershipPanel.lastSlotState other than -1)
				// is hit-tested at origin (4, 4). Otherwise Scene.buildMenu fills the menu from
				// the game view.
				if (~MembershipPanel.lastSlotState != 0) {
					InterfaceWalker.processHover((byte) -60, 0, EntityRegistry.mouseY,
							TextFactory.mouseX, MembershipPanel.lastSlotState, 4,
							338, 516, 4);
					if (flowState != 0)
						Scene.buildMenu(1);
				} else
					Scene.buildMenu(1);
			}
			// The game-view results become the main hover before the ids are cleared for the tab
			// pass.
			EntityLookup.mainHover = HoverState.hoverId;
			StringNode.mainHoverChild = ErrorWrapper.hoverChild;
			ErrorWrapper.hoverChild = -1;
			HoverState.hoverId = -1;
			tabs: {
				// Tab region: 553 < x < 743 and 205 < y < 466. When a secondary interface is set
				// it takes the region, and the selected tab's interface is not tested.
				if (~TextFactory.mouseX < -554
						&& ~EntityRegistry.mouseY < -206
						&& ~TextFactory.mouseX > -744
						&& EntityRegistry.mouseY < 466) {
					if (~RegionData.secondaryInterfaceId != 0) {
						InterfaceWalker.processHover((byte) -20, 1, EntityRegistry.mouseY,
								TextFactory.mouseX, RegionData.secondaryInterfaceId, 553,
								466, 743, 205);
						if (flowState == 0)
							break tabs;
					}
					if (HashTable.tabInterfaceIds[KeyState.selectedTab] != -1)
						InterfaceWalker.processHover((byte) 121, 1, EntityRegistry.mouseY,
								TextFactory.mouseX, HashTable.tabInterfaceIds[KeyState.selectedTab], 553,
								466, 743, 205);
				}
			}
			// Comparing complements is the same as comparing the values. A changed tab hover id or
			// child sets TabArea.redrawTabs and stores the new value for the next call.
			if (~ErrorWrapper.lastHoverId != ~HoverState.hoverId) {
				TabArea.redrawTabs = true;
				ErrorWrapper.lastHoverId = HoverState.hoverId;
			}
			HoverState.hoverId = -1;
			if (~ErrorWrapper.hoverChild != ~ClientStateHandler.lastHoverChild) {
				TabArea.redrawTabs = true;
				ClientStateHandler.lastHoverChild = ErrorWrapper.hoverChild;
			}
			ErrorWrapper.hoverChild = -1;
			chat: {
				// Chat region: 17 < x < 496 and 357 < y < 453. A dialog interface takes priority,
				// then a fullscreen interface. With neither open, ChatBox.buildMenu gets
				// coordinates relative to (17, 357), and only when y < 434 and x < 426.
				if (TextFactory.mouseX > 17
						&& ~EntityRegistry.mouseY < -358
						&& ~TextFactory.mouseX > -497
						&& EntityRegistry.mouseY < 453) {
					if (~InputBuffer.dialogInterfaceId == 0) {
						if (~MapState.fullscreenInterfaceId == 0) {
							if (EntityRegistry.mouseY >= 434 || ~TextFactory.mouseX <= -427)
								break chat;
							ChatBox.buildMenu(-357 + EntityRegistry.mouseY, false, TextFactory.mouseX - 17);
							if (flowState == 0)
								break chat;
						}
						InterfaceWalker.processHover((byte) 113, 3, EntityRegistry.mouseY,
								TextFactory.mouseX, MapState.fullscreenInterfaceId, 17,
								453, 496, 357);
						if (flowState != 0)
							InterfaceWalker.processHover((byte) 125, 2, EntityRegistry.mouseY,
									TextFactory.mouseX, InputBuffer.dialogInterfaceId, 17,
									453, 496, 357);
					} else
						InterfaceWalker.processHover((byte) 125, 2, EntityRegistry.mouseY,
								TextFactory.mouseX, InputBuffer.dialogInterfaceId, 17,
								453, 496, 357);
				}
			}
			// Callers passing an index below 102 stop here, so chat hover tracking and the menu
			// sort are skipped.
			if (index < 102)
				return;
			// Chat hover changes only count while a dialog or fullscreen interface is open; each
			// change sets InputState.redrawChat.
			if ((~InputBuffer.dialogInterfaceId != 0 || MapState.fullscreenInterfaceId != -1)
					&& HoverState.hoverId != ChatHover.lastId) {
				InputState.redrawChat = true;
				ChatHover.lastId = HoverState.hoverId;
			}
			if (!(InputBuffer.dialogInterfaceId == -1 && ~MapState.fullscreenInterfaceId == 0
					|| Redraw.lastChild == ErrorWrapper.hoverChild)) {
				Redraw.lastChild = ErrorWrapper.hoverChild;
				InputState.redrawChat = true;
			}
			// bubble entries with action codes below 1000 ahead of those above 1000
			boolean sorted = false;
			// A pair is swapped when the earlier code is below 1000 and the later one above 1000,
			// and passes repeat until one makes no swap. All five parallel arrays move together,
			// so each entry keeps its text, code and three parameters. Example: codes [1003, 20,
			// 1005] become [1003, 1005, 20]. A code of exactly 1000 never triggers a swap.
			while (!sorted) {
				sorted = true;
				for (int i = 0; i < -1 + Drawing.menuSize; i++) {
					if (~ActionTable.types[i] > -1001 && ActionTable.types[i + 1] > 1000) {
						StringNode text = Lookup.menuTexts[i];
						Lookup.menuTexts[i] = Lookup.menuTexts[i + 1];
						sorted = false;
						Lookup.menuTexts[i + 1] = text;
						int type = ActionTable.types[i];
						ActionTable.types[i] = ActionTable.types[i + 1];
						ActionTable.types[i + 1] = type;
						int first = SceneLocRenderer.indexBuffer[i];
						SceneLocRenderer.indexBuffer[i] = SceneLocRenderer.indexBuffer[i + 1];
						SceneLocRenderer.indexBuffer[i + 1] = first;
						int second = MenuParams.secondParams[i];
						MenuParams.secondParams[i] = MenuParams.secondParams[i + 1];
						MenuParams.secondParams[i + 1] = second;
						int third = MenuOptions.buffer[i];
						MenuOptions.buffer[i] = MenuOptions.buffer[i + 1];
						MenuOptions.buffer[i + 1] = third;
					}
				}
			}
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, new StringBuffer("me.M(").append(index).append(')').toString());
		}
	}
	
	/**
	 * Tells whether the action code in a menu slot, after removing a 2000 offset, is 32. For
	 * example, 2032 and 32 give true and 1032 gives false. A negative slot returns false; a slot
	 * past the array end throws and is wrapped.
	 */
	static final boolean isMarkedSlot(int value, int slot) {
		try {
			instanceCount++;
			if (value <= 4)
				lastAnim = -18;
			if (~slot > -1)
				return false;
			int flagValue = ActionTable.types[slot];
			if (flagValue >= 2000)
				flagValue -= 2000;
			if (flagValue == 32)
				return true;
			return false;
		} catch (RuntimeException e1) {
			throw ErrorWrapper.wrapException(e1, new StringBuffer("me.O(").append(value).append(',').append(slot)
					.append(')').toString());
		}
	}
	
	/**
	 * Builds this definition's sprite, flipped, bordered and outlined according to its flags, and
	 * caches it in Archive.spriteCache under a key that folds those flags in.
	 */
	final Sprite getModelFor(boolean useDefault, int value) {
		try {
			int modelKey;
			// useDefault picks defaultModel, otherwise modelIndex is used. Both are -1 until type
			// 5 data is decoded, and -1 yields null.
			if (!useDefault) {
				modelKey = modelIndex;
				if (client.flowFlag != 0)
					modelKey = defaultModel;
			} else
				modelKey = defaultModel;
			Ticker.loadFailed = false;
			initCount++;
			if (modelKey == -1)
				return null;
			// Long shifts use only the low six bits of the count, so the key is modelKey +
			// alpha<<36 + isAlternate<<38 + isRunning<<39 + tintColor<<40. Example: modelKey 5
			// with only isRunning set gives 5 + 2^39. With every flag zero the key equals the
			// plain id, the same key getSpriteFor uses for that id.
			long key = (((isAlternate ? 1L : 0L) << 34690918)
					+ (((long) alpha << 724381604) + (modelKey + ((!isRunning ? 0L : 1L) << 1424324007))))
					+ ((long) tintColor << 581995240);
			Sprite cachedSprite = (Sprite) Archive.spriteCache.findRecord(key, (byte) -91);
			if (cachedSprite != null)
				return cachedSprite;
			Sprite built = ClientStateHandler
					.tryOpenWindow(modelKey, 0, 0, ByteReader.archive);
			if (value != -23772)
				return null;
			if (built == null) {
				Ticker.loadFailed = true;
				return null;
			}
			if (isAlternate)
				built.flipHorizontal();
			if (isRunning)
				built.flipVertical();
			// ~alpha <= -2 means alpha >= 1. Alpha 1 gets the border in colour 1; alpha 2 or more
			// gets that border and then a white (0xFFFFFF) one. A tintColor other than 0 adds an
			// outline in that colour.
			if (~alpha <= -2)
				built.addBorder(1);
			if (alpha >= 2)
				built.addBorder(16777215);
			if (~tintColor != -1)
				built.addOutline(tintColor);
			Archive.spriteCache.putRecord(50, built, key);
			return built;
		} catch (RuntimeException e1) {
			throw ErrorWrapper.wrapException(e1, new StringBuffer("me.R(").append(useDefault).append(',').append(value)
					.append(')').toString());
		}
	}
	
	/**
	 * Decodes the newer layout: a skipped byte, the type byte and shared geometry, then fields for
	 * types 0, 3, 4, 5, 6 and 9, then an optional block gated by hasExtra. Reads must stay in
	 * exactly this order, since each one advances the reader.
	 */
	final void decodeState(int value, ByteReader reader) {
		int flowState = client.flowFlag;
		try {
			readStatsCount++;
			reader.readUnsignedByte(-1025);
			isVisible = true;
			opcode = reader.readUnsignedByte(-1025);
			size = reader.readUnsignedShortBig((byte) 60);
			// Chained assignment: width and height receive the same signed value, and so do
			// anchorX and bodyWidth.
			height = width = reader.readShortOffset(1);
			anchorX = bodyWidth = reader.readShortOffset(1);
			gridWidth = reader.readUnsignedShortBig((byte) 116);
			// ~opcode != -10 means opcode != 9, so only type 9 reads gridHeight as a signed short.
			if (~opcode != -10) {
				gridHeight = reader.readUnsignedShortBig((byte) 42);
				if (flowState != 0)
					gridHeight = reader.readShortOffset(1);
			} else
				gridHeight = reader.readShortOffset(1);
			groupId = reader.readUnsignedShortBig((byte) -108);
			// 65535 means no group (-1). Any other id is added to the upper 16 bits of sizeBits;
			// for example, sizeBits 0x00050000 and id 12 give 0x0005000C.
			if (groupId != 65535) {
				groupId = (sizeBits & ~0xffff) + groupId;
				if (flowState != 0)
					groupId = -1;
			} else
				groupId = -1;
			// ~b == -2 is the same as b == 1, so only a byte of 1 sets the flag.
			hasAlpha = (~reader.readUnsignedByte(-1025) == -2);
			hasExtra = ~reader.readUnsignedByte(-1025) == -2;
			if (opcode == 0) {
				stance = reader.readUnsignedShortBig((byte) 13);
				pitch = reader.readUnsignedShortBig((byte) 76);
			}
			if (opcode == 5) {
				modelIndex = reader.readIntMixed(false);
				moveSpeed = reader.readUnsignedShortBig((byte) -99);
				flipped = (~reader.readUnsignedByte(-1025) == -2);
				faceFlags = reader.readUnsignedByte(-1025);
				alpha = reader.readUnsignedByte(-1025);
				tintColor = reader.readIntMixed(false);
				isAlternate = reader.readUnsignedByte(-1025) == 1;
				isRunning = (~reader.readUnsignedByte(-1025) == -2);
			}
			int unusedDivision = -1 % ((value - 72) / 47);
			if (opcode == 6) {
				typeFlag = 1;
				overlayId = reader.readUnsignedShortBig((byte) -124);
				if (~overlayId == -65536)
					overlayId = -1;
				faceRotation = reader.readShortOffset(1);
				walkSpeed = reader.readShortOffset(1);
				idleAnim = reader.readUnsignedShortBig((byte) 30);
				animFrame = reader.readUnsignedShortBig((byte) 44);
				turnRate = reader.readUnsignedShortBig((byte) -119);
				respawnTime = reader.readUnsignedShortBig((byte) 86);
				overlayIndex = reader.readUnsignedShortBig((byte) 52);
				if (~overlayIndex == -65536)
					overlayIndex = -1;
				isHidden = (reader.readUnsignedByte(-1025) == 1);
			}
			if (opcode == 4) {
				modelId = reader.readUnsignedShortBig((byte) -109);
				if (modelId == 65535)
					modelId = -1;
				minimapIcon = reader.readString(1);
				walkAnim = reader.readUnsignedByte(-1025);
				attackAnim = reader.readUnsignedByte(-1025);
				actionMask = reader.readUnsignedByte(-1025);
				isRotated = (~reader.readUnsignedByte(-1025) == -2);
				baseLevel = reader.readIntMixed(false);
			}
			if (opcode == 3) {
				baseLevel = reader.readIntMixed(false);
				isSwimming = (~reader.readUnsignedByte(-1025) == -2);
				faceFlags = reader.readUnsignedByte(-1025);
			}
			if (opcode == 9) {
				scale = reader.readUnsignedByte(-1025);
				baseLevel = reader.readIntMixed(false);
			}
			// Nine argument arrays are always read. Four more follow when boundsHeight is -1
			// (stored as 65535); otherwise three others are read, plus shadow and depthOffset. The
			// stream length therefore depends on that field.
			if (hasExtra) {
				boundsHeight = reader.readUnsignedShortBig((byte) 84);
				// - -x is plain addition, so a real value is combined with the upper bits of
				// sizeBits, the same way as groupId.
				if (boundsHeight == 65535) {
					boundsHeight = -1;
					if (flowState != 0)
						boundsHeight = (sizeBits & ~0xffff) - -boundsHeight;
				} else
					boundsHeight = (sizeBits & ~0xffff) - -boundsHeight;
				objectCache = StreamHelper.readArgs(2, reader);
				hoverFrames = StreamHelper.readArgs(2, reader);
				dataBuffer = StreamHelper
						.readArgs(2, reader);
				altFrames = StreamHelper.readArgs(2,
						reader);
				modelData = StreamHelper
						.readArgs(2, reader);
				leftFrames = StreamHelper
						.readArgs(2, reader);
				bodyFrames = StreamHelper.readArgs(2,
						reader);
				auxObjects = StreamHelper
						.readArgs(2, reader);
				hatFrames = StreamHelper
						.readArgs(2, reader);
				if (~boundsHeight == 0) {
					rightFrames = StreamHelper.readArgs
							(2, reader);
					headFrames = StreamHelper
							.readArgs(2, reader);
					legFrames = StreamHelper
							.readArgs(2, reader);
					frames = StreamHelper
							.readArgs(2, reader);
				}
				if (~boundsHeight != 0) {
					tailFrames = StreamHelper.readArgs
							(2, reader);
					frameList = StreamHelper
							.readArgs(2, reader);
					extraFrames = StreamHelper
							.readArgs(2, reader);
				}
				isMoving = (reader.readUnsignedByte(-1025) == 1);
				if (~boundsHeight != 0) {
					shadow = reader
							.readUnsignedByte(-1025);
					depthOffset = reader
							.readUnsignedByte(-1025);
				}
				spellTarget = (reader.readUnsignedByte(-1025) == 1);
				defaultSprite = reader.readString(1);
				// A count of 0 leaves spriteArray as it was, which is null on a fresh object.
				int count = reader.readUnsignedByte(-1025);
				if (count > 0) {
					spriteArray = new StringNode[count];
					for (int index = 0; index < count; index++)
						spriteArray[index] = reader
								.readString(1);
				}
			}
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, new StringBuffer("me.I(").append(value).append(',').append(reader != null
					? "{...}" : "null").append(')').toString());
		}
	}
	
	/**
	 * Returns the sprite for one of the slots in modelIds, loaded through
	 * ClientStateHandler.tryOpenWindow and cached in Archive.spriteCache under the sprite id. An
	 * index outside the array or a -1 entry gives null.
	 */
	final Sprite getSpriteFor(int index, byte flag) {
		try {
			Ticker.loadFailed = false;
			if (flag >= -30)
				attackAnim = -51;
			lookupCount++;
			// The complement tests reduce to 0 <= index < modelIds.length.
			if (~index <= -1
					&& ~index > ~modelIds.length) {
				int spriteId = modelIds[index];
				if (~spriteId == 0)
					return null;
				Sprite cached = (Sprite) Archive
						.spriteCache.findRecord((long) spriteId, (byte) -41);
				if (cached != null)
					return cached;
				Sprite built = ClientStateHandler
						.tryOpenWindow(spriteId, 0, 0, ByteReader.archive);
				// A failed load sets loadFailed and returns null; a successful load is cached
				// before it is returned.
				if (built != null) {
					Archive.spriteCache.putRecord(50, built,
							spriteId);
					if (client.flowFlag == 0)
						return built;
				}
				Ticker.loadFailed = true;
				return built;
			}
			return null;
		} catch (RuntimeException e1) {
			throw ErrorWrapper.wrapException(e1, new StringBuffer("me.Q(").append(index).append(',').append(flag)
					.append(')').toString());
		}
	}
	
	/**
	 * Exchanges the entries of slots a and b in the parallel tileIds and colors arrays, which
	 * exist only after type 2 or 7 data. An index outside the grid throws and is wrapped.
	 */
	final void swapSlots(int a, int b, int c) {
		try {
			decodeCount++;
			int tmpTile = tileIds[a];
			tileIds[a] = tileIds[b];
			tileIds[b] = tmpTile;
			int tmpColor = colors[a];
			colors[a] = colors[b];
			if (c > -58)
				return;
			colors[b] = tmpColor;
		} catch (RuntimeException e1) {
			throw ErrorWrapper.wrapException(e1, new StringBuffer("me.J(").append(a).append(',').append(b)
					.append(',').append(c).append(')').toString());
		}
	}
	
	/**
	 * Resolves a 3D model by kind and id, caches the lit base model in TextFactory.indexedCache,
	 * then optionally runs anim over it.
	 */
	final Model getModelAt(byte flag, int index,
			ModelSource loader, Animation anim, boolean useDefault) {
		try {
			if (flag != 50)
				xOffsets = null;
			callCount++;
			Ticker.loadFailed = false;
			int kind, key;
			// useDefault selects modeType/defaultAnim, otherwise typeFlag/overlayId is used; both
			// pairs are filled from type 6 data.
			if (useDefault) {
				kind = modeType;
				key = defaultAnim;
				if (client.flowFlag != 0) {
					key = overlayId;
					kind = typeFlag;
				}
			} else {
				key = overlayId;
				kind = typeFlag;
			}
			// Kind 0 means no model (~kind == -1 holds only for 0), and kind 1 also needs an id
			// other than -1.
			if (~kind == -1)
				return null;
			if (kind == 1 && key == -1)
				return null;
			// Int shifts use the low five bits of the count, so both this lookup and the store
			// below use key + (kind << 16). Kind 1 with id 200 gives 65736.
			Model sprite = (Model) TextFactory.indexedCache
					.findRecord((long) ((kind << 1030534096) + key), (byte) -64);
			if (sprite == null) {
				// Kinds 1 to 3 take the model from the model archive, an object definition or the
				// supplied loader, then group and light it with the same fixed values. Kind 4 adds
				// the holder's offsetY to the first lighting argument and its spacing to the
				// second. Each kind that finds nothing sets loadFailed and returns before caching.
				if (kind == 1) {
					sprite = Model.load(Skeleton.modelArchive, key, 0);
					if (sprite == null) {
						Ticker.loadFailed = true;
						return null;
					}
					sprite.buildGroups();
					sprite.applyLighting(64, 768, -50, -10, -50, true);
				}
				if (kind == 2) {
					sprite = ObjectDefinitionCache.get(key, (byte) 16).buildModel((byte) -106);
					if (sprite == null) {
						Ticker.loadFailed = true;
						return null;
					}
					sprite.buildGroups();
					sprite.applyLighting(64, 768, -50, -10, -50, true);
				}
				if (kind == 3) {
					// Kind 3 depends on the caller's loader; a null loader returns without setting
					// loadFailed.
					if (loader == null)
						return null;
					sprite = loader.getModel(-31437);
					if (sprite == null) {
						Ticker.loadFailed = true;
						return null;
					}
					sprite.buildGroups();
					sprite.applyLighting(64, 768, -50, -10, -50, true);
				}
				if (~kind == -5) {
					ModelDefinition holder = AnimationSet.get
							(key, flag - 49);
					sprite = holder.buildAnimated(false, 10, true);
					if (sprite == null) {
						Ticker.loadFailed = true;
						return null;
					}
					sprite.buildGroups();
					sprite.applyLighting(holder.offsetY + 64,
							768 - -holder.spacing, -50,
							-10, -50, true);
				}
				TextFactory.indexedCache.putRecord(50, sprite,
						key + (kind << 1884472048));
			}
			// The cache keeps the lit model from before anim is applied; anim and index only
			// affect the returned value.
			if (anim != null)
				sprite = anim.apply(flag + 10182, sprite,
						index);
			return sprite;
		} catch (RuntimeException e1) {
			throw ErrorWrapper.wrapException(e1, new StringBuffer("me.K(").append(flag).append(',').append(index)
					.append(',').append(loader != null ? "{...}" : "null").append(',').append(anim != null
							? "{...}" : "null")
					.append(',').append(useDefault).append(')').toString());
		}
	}
	
	/**
	 * Decodes the older layout: type and typeCode bytes, shared geometry, offset pairs and vertex
	 * groups, then per-type blocks. Several types share blocks, and the string fields at the end
	 * depend on typeCode. Reads must follow exactly this order.
	 */
	final void decodeDefinition(ByteReader reader, byte flag) {
		int flowState = client.flowFlag;
		try {
			isVisible = false;
			opcode = reader.readUnsignedByte(-1025);
			typeCode = reader.readUnsignedByte(-1025);
			size = reader.readUnsignedShortBig((byte) 7);
			loadCount++;
			height = width = reader.readShortOffset(1);
			anchorX = bodyWidth = reader.readShortOffset(1);
			gridWidth = reader.readUnsignedShortBig((byte) 105);
			if (flag < 21)
				headFrames = null;
			gridHeight = reader.readUnsignedShortBig((byte) -97);
			faceFlags = reader.readUnsignedByte(-1025);
			groupId = reader.readUnsignedShortBig((byte) -119);
			if (groupId != 65535) {
				groupId = ((~0xffff & sizeBits) - -groupId);
				if (flowState != 0)
					groupId = -1;
			} else
				groupId = -1;
			anchorY = reader.readUnsignedShortBig((byte) -120);
			if (~anchorY == -65536)
				anchorY = -1;
			// Pairs are read y first (a byte), then x (a short), into parallel arrays of the same
			// length. A count of 0 leaves both arrays untouched.
			int offsetCount = reader.readUnsignedByte(-1025);
			if (offsetCount > 0) {
				xOffsets = new int[offsetCount];
				yOffsets = new int[offsetCount];
				for (int index = 0; index < offsetCount; index++) {
					yOffsets[index] = reader.readUnsignedByte(-1025);
					xOffsets[index] = reader.readUnsignedShortBig((byte) -124);
				}
			}
			int groupCount = reader.readUnsignedByte(-1025);
			if (groupCount > 0) {
				// Each group has its own unsigned-short length, and entries of 65535 become -1.
				vertexGroups = new int[groupCount][];
				for (int index = 0; index < groupCount; index++) {
					int length = reader.readUnsignedShortBig((byte) -102);
					vertexGroups[index] = new int[length];
					for (int inner = 0; inner < length; inner++) {
						vertexGroups[index][inner] = reader.readUnsignedShortBig((byte) 34);
						if (~vertexGroups[index][inner] == -65536)
							vertexGroups[index][inner] = -1;
					}
				}
			}
			if (opcode == 0) {
				colorIndex = reader.readUnsignedShortBig((byte) -116);
				hasAlpha = reader.readUnsignedByte(-1025) == 1;
			}
			// Type 1 reads and discards a short and a byte here, which keeps the stream aligned
			// for its later fields.
			if (opcode == 1) {
				reader.readUnsignedShortBig((byte) 13);
				reader.readUnsignedByte(-1025);
			}
			// Type 2 (~opcode == -3) sizes the grid arrays to gridWidth*gridHeight; for example, 4
			// by 7 gives 28 slots. It then reads flags and twenty optional slot entries. A flag
			// byte other than 1 marks an entry as absent and leaves its modelIds value at -1.
			if (~opcode == -3) {
				tileIds = new int[gridWidth * gridHeight];
				colors = new int[gridWidth * gridHeight];
				isSolid = (~reader.readUnsignedByte(-1025) == -2);
				isTransparent = reader.readUnsignedByte(-1025) == 1;
				isInteractive = ~reader
						.readUnsignedByte(-1025) == -2;
				hasOverlay = reader
						.readUnsignedByte(-1025) == 1;
				ambient = reader.readUnsignedByte(-1025);
				lightFlags = reader
						.readUnsignedByte(-1025);
				modelIds = new int[20];
				animOffsets = new int[20];
				lightLevels = new int[20];
				for (int index = 0; index < 20; index++) {
					if (~reader.readUnsignedByte(-1025) == -2) {
						lightLevels[index] = reader
								.readShortOffset(1);
						animOffsets[index] = reader.readShortOffset(1);
						modelIds[index] = reader.readIntMixed(false);
						if (flowState != 0)
							modelIds[index] = -1;
					} else
						modelIds[index] = -1;
				}
				iconArray = new StringNode[5];
				// Five option strings; an empty one is stored as null.
				for (int k = 0; k < 5; k++) {
					iconArray[k] = reader.readString(1);
					if (iconArray[k].length(-123) == 0)
						iconArray[k] = null;
				}
			}
			// The remaining blocks overlap: types 1 and 4 share the animation and model fields,
			// types 1, 3 and 4 read baseLevel, and types 3 and 4 read three more ints. ~opcode ==
			// -n means opcode is n-1.
			if (~opcode == -4)
				isSwimming = reader.readUnsignedByte(-1025) == 1;
			if (~opcode == -5 || opcode == 1) {
				attackAnim = reader.readUnsignedByte(-1025);
				actionMask = reader.readUnsignedByte(-1025);
				walkAnim = reader.readUnsignedByte(-1025);
				modelId = reader.readUnsignedShortBig((byte) -119);
				if (~modelId == -65536)
					modelId = -1;
				isRotated = (reader.readUnsignedByte(-1025) == 1);
			}
			if (~opcode == -5) {
				minimapIcon = reader.readString(1);
				secondaryIcon = reader.readString(1);
			}
			if (~opcode == -2 || ~opcode == -4 || opcode == 4)
				baseLevel = reader.readIntMixed(false);
			if (~opcode == -4 || ~opcode == -5) {
				slotCount = reader.readIntMixed(false);
				rotation = reader.readIntMixed(false);
				baseHeight = reader.readIntMixed(false);
			}
			// Type 5 supplies the two sprite ids that getModelFor chooses between.
			if (opcode == 5) {
				modelIndex = reader.readIntMixed(false);
				defaultModel = reader.readIntMixed(false);
			}
			// Type 6 (~opcode == -7) fills both model kind/id pairs for getModelAt, turning each
			// 65535 into -1.
			if (~opcode == -7) {
				typeFlag = 1;
				overlayId = reader.readUnsignedShortBig((byte) 92);
				if (~overlayId == -65536)
					overlayId = -1;
				modeType = 1;
				defaultAnim = reader.readUnsignedShortBig((byte) 104);
				if (~defaultAnim == -65536)
					defaultAnim = -1;
				overlayIndex = reader.readUnsignedShortBig((byte) 77);
				if (~overlayIndex == -65536)
					overlayIndex = -1;
				targetIndex = reader.readUnsignedShortBig((byte) -123);
				if (targetIndex == 65535)
					targetIndex = -1;
				respawnTime = reader.readUnsignedShortBig((byte) 29);
				idleAnim = reader.readUnsignedShortBig((byte) 88);
				animFrame = reader.readUnsignedShortBig((byte) -88);
			}
			// Type 7 also allocates the grid, but reads ambient and lightFlags as signed shorts,
			// where type 2 reads them as bytes.
			if (opcode == 7) {
				tileIds = new int[gridHeight * gridWidth];
				colors = new int[gridHeight * gridWidth];
				attackAnim = reader.readUnsignedByte(-1025);
				modelId = reader.readUnsignedShortBig((byte) 68);
				if (~modelId == -65536)
					modelId = -1;
				isRotated = (~reader.readUnsignedByte(-1025) == -2);
				baseLevel = reader.readIntMixed(false);
				ambient = reader.readShortOffset(1);
				lightFlags = reader.readShortOffset(1);
				isTransparent = (~reader.readUnsignedByte(-1025) == -2);
				iconArray = new StringNode[5];
				for (int index = 0; index < 5; index++) {
					iconArray[index] = reader.readString(1);
					if (~iconArray[index].length(-123) == -1)
						iconArray[index] = null;
				}
			}
			if (~opcode == -9)
				minimapIcon = reader.readString(1);
			// ~typeCode == -3 and ~opcode == -3 both mean the value 2.
			if (~typeCode == -3 || ~opcode == -3) {
				headIcon = reader.readString(1);
				backupSprite = reader.readString(1);
				idleDelay = reader.readUnsignedShortBig((byte) -86);
			}
			// Only typeCodes 1, 4, 5 and 6 carry a cursor text; all other codes stop here.
			if (~typeCode != -2 && typeCode != 4 && typeCode != 5 && typeCode != 6)
				return;
			cursorIcon = reader.readString(1);
			// An empty cursor text falls back according to typeCode: 1 to defaultIcon, 4 and 5 to
			// Labels.itemOption, 6 to Texts.pauseOption.
			if (~cursorIcon.length(-123) == -1) {
				if (~typeCode == -2)
					cursorIcon = defaultIcon;
				if (typeCode == 4)
					cursorIcon = Labels.itemOption;
				if (typeCode == 5)
					cursorIcon = Labels.itemOption;
				if (~typeCode == -7) {
					cursorIcon = Texts.pauseOption;
					return;
				}
			}
		} catch (RuntimeException e1) {
			throw ErrorWrapper.wrapException(e1, new StringBuffer("me.L(").append(reader != null ? "{...}"
					: "null").append(',').append(flag)
					.append(')').toString());
		}
	}
	
	/**
	 * Builds the title screen: nine views are cut from one background image and its mirror, the
	 * logo and title assets are loaded, palettes and work buffers are set up, and title music
	 * starts. TitleScreen.loaded is set only at the end, so a call that throws part way through
	 * redoes everything on the next call.
	 */
	static final void loadResources(Archive spriteArchive, Component component, Archive titleArchive,
			byte flag) {
		int flowState = client.flowFlag;
		try {
			sortSeed++;
			if (TitleScreen.loaded)
				return;
			SceneLocRenderer.leftPanel = ResourceTables.createView(component, (byte) 105,
					265, 128);
			Raster2.clearPixels();
			DrawState.rightPanel = ResourceTables.createView(component, (byte) 102,
					265, 128);
			Raster2.clearPixels();
			TitleArea.topPanel = ResourceTables.createView(component, (byte) 103,
					171, 509);
			Raster2.clearPixels();
			LoginArea.upperBox = ResourceTables.createView(component, (byte) 91,
					132, 360);
			Raster2.clearPixels();
			OverlayArea.lowerBox = ResourceTables.createView(component,
					(byte) 123, 200, 360);
			Raster2.clearPixels();
			BottomArea.leftStrip = ResourceTables.createView(component,
					(byte) 117, 238, 202);
			Raster2.clearPixels();
			EntityLookup.rightStrip = ResourceTables.createView(component,
					(byte) 102, 238, 203);
			Raster2.clearPixels();
			SideArea.leftCorner = ResourceTables.createView(component,
					(byte) 100, 94, 74);
			Raster2.clearPixels();
			MenuParams.rightCorner = ResourceTables.createView(component,
					(byte) 99, 94, 75);
			Raster2.clearPixels();
			byte[] data = titleArchive.getFile(TitleScreen.titleText, (byte) 88,
					client.defaultKey);
			Sprite background = new Sprite(data, component);
			// Each view becomes the draw target, and the background is drawn at a negative offset
			// so the view holds the image from that point on. For example, the right panel draws
			// at -637 and receives image columns from 637 onward.
			SceneLocRenderer.leftPanel.makeTarget(55);
			background.drawOpaque(0, 0);
			DrawState.rightPanel.makeTarget(55);
			background.drawOpaque(-637, 0);
			TitleArea.topPanel.makeTarget(55);
			background.drawOpaque(-128, 0);
			LoginArea.upperBox.makeTarget(55);
			background.drawOpaque(-202, -371);
			OverlayArea.lowerBox.makeTarget(55);
			background.drawOpaque(-202, -171);
			BottomArea.leftStrip.makeTarget(55);
			background.drawOpaque(0, -265);
			EntityLookup.rightStrip.makeTarget(55);
			background.drawOpaque(-562, -265);
			SideArea.leftCorner.makeTarget(55);
			background.drawOpaque(-128, -171);
			MenuParams.rightCorner.makeTarget(55);
			background.drawOpaque(-562, -171);
			// mirror the background horizontally, row by row
			int[] row = new int[background.width];
			for (int y = 0; y < background.height; y++) {
				for (int x = 0; x < background.width; x++)
					row[x] = background.pixels[background.width * y - 1 + (-x + background.width)];
				for (int x = 0; x < background.width; x++)
					background.pixels[y * background.width + x] = row[x];
			}
			// The mirrored image is then drawn again into the same nine views at new offsets.
			SceneLocRenderer.leftPanel.makeTarget(55);
			background.drawOpaque(382, 0);
			DrawState.rightPanel.makeTarget(55);
			background.drawOpaque(-255, 0);
			TitleArea.topPanel.makeTarget(55);
			background.drawOpaque(254, 0);
			LoginArea.upperBox.makeTarget(55);
			background.drawOpaque(180, -371);
			OverlayArea.lowerBox.makeTarget(55);
			background.drawOpaque(180, -171);
			BottomArea.leftStrip.makeTarget(55);
			background.drawOpaque(382, -265);
			EntityLookup.rightStrip.makeTarget(55);
			background.drawOpaque(-180, -265);
			SideArea.leftCorner.makeTarget(55);
			background.drawOpaque(254, -171);
			MenuParams.rightCorner.makeTarget(55);
			background.drawOpaque(-180, -171);
			Sprite logo = Locations.loadSprite(spriteArchive, Setup.titleId, true,
					client.defaultKey);
			TitleArea.topPanel.makeTarget(55);
			// Centres the logo on x = 382 in background coordinates, shifted by the top panel's
			// 128 offset; a logo 200 pixels wide lands at 154.
			logo.drawSprite((-(logo.width / 2) + 382) - 128, 18);
			if (flag <= 51)
				lastAnim = 80;
			Backgrounds.cachedModel = Flag.loadImage(spriteArchive, (byte) -114,
					TextFactory.primaryAssetId, client.defaultKey);
			Buttons.modelCache = Flag.loadImage(spriteArchive, (byte) -114,
					Scene.secondaryAssetId, client.defaultKey);
			ResourceTables.tertiaryAsset = Input.loadAsset(client.defaultKey,
					TitleAssets.assetId, spriteArchive, -26288);
			Buffer.leftCopy = new Sprite(128, 265);
			TitleAssets.rightCopy = new Sprite(128, 265);
			// 33920 is 128 * 265, the full pixel count of each snapshot Sprite.
			for (int i = 0; i < 33920; i++)
				Buffer.leftCopy.pixels[i] = SceneLocRenderer.leftPanel.pixels[i];
			for (int i = 0; i < 33920; i++)
				TitleAssets.rightCopy.pixels[i] = DrawState.rightPanel.pixels[i];
			// Each palette has four 64-entry bands, each stepping one channel by 4 per index and
			// ending in white. Base palette: red rises (i * 262144 is 4i << 16), then green over
			// full red, then blue over yellow; for example, entry 63 is 0xFC0000.
			BasePalette.colors = new int[256];
			for (int i = 0; i < 64; i++)
				BasePalette.colors[i] = 262144 * i;
			for (int i = 0; i < 64; i++)
				BasePalette.colors[i + 64] = 1024 * i + 16711680;
			for (int i = 0; i < 64; i++)
				BasePalette.colors[128 + i] = 16776960 + i * 4;
			for (int i = 0; i < 64; i++)
				BasePalette.colors[i + 192] = 16777215;
			// Green palette: green rises, then blue over full green, then red over cyan.
			Archive.greenPalette = new int[256];
			for (int i = 0; i < 64; i++)
				Archive.greenPalette[i] = 1024 * i;
			for (int i = 0; i < 64; i++)
				Archive.greenPalette[64 + i] = 4 * i + 65280;
			for (int i = 0; i < 64; i++)
				Archive.greenPalette[i + 128] = i * 262144 + 65535;
			for (int i = 0; i < 64; i++)
				Archive.greenPalette[i + 192] = 16777215;
			// Blue palette: blue rises, then red over full blue, then green over magenta.
			Effects.bluePalette = new int[256];
			for (int i = 0; i < 64; i++)
				Effects.bluePalette[i] = i * 4;
			for (int i = 0; i < 64; i++)
				Effects.bluePalette[64 + i] = 255 + 262144 * i;
			for (int i = 0; i < 64; i++)
				Effects.bluePalette[128 + i] = i * 1024 + 16711935;
			for (int i = 0; i < 64; i++)
				Effects.bluePalette[i + 192] = 16777215;
			ModelStore.blendPalette = new int[256];
			Scene.flameHeat = new int[32768];
			MusicState.workBuffer = new int[32768];
			LoginArea.init(null, 0);
			// The login fields restart from client.defaultKey, and the login screen state returns
			// to 0.
			client.usernameInput = client.defaultKey;
			Ticker.loginScreen = 0;
			client.passwordInput = client.defaultKey;
			EffectData.buffer = new int[32768];
			EffectBuffers.buffer = new int[32768];
			// ~titleSong != -1 means titleSong != 0. Only then, and only when streaming is not
			// disabled, is the song played; otherwise Setup.reset runs.
			if (~MusicState.titleSong != -1 && !StreamHelper.disabled) {
				Setup.play(0, MusicState.titleSong, 10, false, client.defaultKey, clipCache, 8,
						GameScreen.setting);
				if (flowState != 0)
					Setup.reset(19405, 10);
			} else
				Setup.reset(19405, 10);
			TitleRenderer.draw(-122, false);
			TitleScreen.loaded = true;
			SceneState.running = true;
		} catch (RuntimeException e1) {
			throw ErrorWrapper.wrapException(e1, new StringBuffer("me.P(").append(spriteArchive != null ? "{...}" : "null").append(',').append(
					component != null ? "{...}"
							: "null")
					.append(',').append(titleArchive != null ? "{...}" : "null").append(',').append(flag).append(')')
					.toString());
		}
	}

    /**
     * Defaults use -1 for absent ids and indexes, so with no decoded data getCachedModel,
     * getModelFor and getModelAt all return null. respawnTime starts at 100 and scale at 1.
     */
    public NpcDefinition() {
        baseLevel = 0;
        height = 0;
        backupSprite = client.blankText;
        needsRedraw = false;
        hasExtra = false;
        animFrame = 0;
        baseHeight = 0;
        slotCount = 0;
        depth = 0;
        stance = 0;
        attackAnim = 0;
        isRotated = false;
        rotation = 0;
        hasOverlay = false;
        groupId = -1;
        isVisible = false;
        modelId = -1;
        targetIndex = -1;
        moveSpeed = 0;
        turnRate = 0;
        minimapIcon = client.blankText;
        flipped = false;
        depthOffset = 0;
        overlayId = -1;
        walkAnim = 0;
        idleDelay = 0;
        typeCode = 0;
        actionMask = 0;
        tintColor = 0;
        shadow = 0;
        overlayIndex = -1;
        cursorIcon = defaultIcon;
        isInteractive = false;
        pitch = 0;
        combatLevel = 0;
        ambient = 0;
        isFollowing = false;
        targetX = -1;
        headIcon = client.blankText;
        width = 0;
        isSwimming = false;
        anchorY = -1;
        size = 0;
        secondaryIcon = client.blankText;
        idleAnim = 0;
        lightFlags = 0;
        typeFlag = 1;
        isSolid = false;
        scale = 1;
        isHidden = false;
        gridWidth = 0;
        hasAlpha = false;
        gridHeight = 0;
        faceRotation = 0;
        defaultAnim = -1;
        faceFlags = 0;
        modeType = 1;
        anchorX = 0;
        defaultModel = -1;
        boundsHeight = -1;
        respawnTime = 100;
        isMoving = false;
        sizeBits = -1;
        isTransparent = false;
        walkSpeed = 0;
        sideSpeed = 0;
        modelIndex = -1;
        alpha = 0;
        bodyWidth = 0;
        spellTarget = false;
    }


	/** Slot of the inventory item last clicked through a menu option. */
	static int lastIndex;
}
