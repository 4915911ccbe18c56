/**
 * Holds client-wide static state and the routines that act on it: text labels built at class load,
 * call counters, and handlers for queued keyboard input. saveState copies pending click and mouse
 * values into their current slots while holding the MapLoader.ticker lock, and can first drain
 * input through processInput. processInput pulls events until the queue is empty and edits one of
 * several text buffers chosen by slot, dirty flag and mode, writing an outgoing packet when a
 * submit key arrives. loadCachedEntry reads option records through OptionCaches before going to
 * the archive, and reset drops the static references.
 */
final class ClientStateHandler {
	/**
	 * Built in the static initializer and cleared by reset.
	 */
	static StringNode serverNoReplyMessage;
	private static StringNode scrollLabel;
	private static StringNode loginMessage;
	/**
	 * Starts as the same object as scrollLabel, and processInput matches it as the effect prefix
	 * that gives effectIndex 4.
	 */
	static StringNode currentScroll;
	/**
	 * Incremented once per tryOpenWindow call, before the load is tried.
	 */
	static int tickCount;
	/**
	 * Incremented once per processInput call, not once per queued event.
	 */
	static int actionCount = 0;
	/**
	 * Counts every loadCachedEntry call, cache hits included.
	 */
	static int lookupCount = 0;
	/**
	 * Incremented each time submitted command text is split into prefix and effect codes, not for
	 * text sent on the opcode 211 path.
	 */
	static int hitCount = 0;
	static int lastKey = -1;
	static Archive previousState;
	/**
	 * Counts saveState calls.
	 */
	static int saveCount = 0;
	static int flagBits = 0;
	static GameState cachedState;
	static int loadTickCount = 0;
	/**
	 * Aliases loginMessage after class load.
	 */
	static StringNode loginLabel;

	/**
	 * Every copy happens inside the ticker lock, so the values are read and pendingHead is reset
	 * as one step relative to other code that syncs on the same object. With item true, queued
	 * input is processed inside the lock before the click fields are copied.
	 */
	static final void saveState(boolean item) {
		try {
			saveCount++;
			synchronized (MapLoader.ticker) {
				InputFlags.setCount = NameList.status;
				TextFactory.mouseX = KeyDefaults.defaultKey;
				EntityRegistry.mouseY = FrameData.frameTick;
				if (item)
					processInput((byte) -54);
				// pendingHead is copied into clickMode and then zeroed, so a later save reports 0
				// until new input sets it again.
				GameState.clickMode = PendingQueue.pendingHead;
				ClientUtil.clickX = LoadStatus.loadState;
				EntityRegistry.clickY = Animations.animName;
				Animations.animIndex = Definitions.defaultDef;
				PendingQueue.pendingHead = 0;
			}
		} catch (RuntimeException ex) {
			// Rethrows through ErrorWrapper, adding a tag and the argument value to the failure.
			throw ErrorWrapper.wrapException(ex, "pe.B(" + item + ')');
		}
	}

	/**
	 * Every mode gives the same result, because serverNoReplyMessage is set to null again further
	 * down whatever mode is. The static initializer does not run again, so these fields stay null
	 * until something assigns them.
	 */
	public static void reset(int mode) {
		try {
			previousState = null;
			scrollLabel = null;
			if (mode != 0)
				serverNoReplyMessage = null;
			cachedState = null;
			loginLabel = null;
			loadingScrollLabel = null;
			currentScroll = null;
			serverNoReplyMessage = null;
			loginMessage = null;
			workBuffer = null;
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, "pe.E(" + mode + ')');
		}
	}

	/**
	 * Returns the cached MenuOptions for entryId if there is one. Otherwise it builds a new one
	 * from the archive bytes, stores it under entryId and returns it.
	 */
	static final MenuOptions loadCachedEntry(int guard, int entryId) {
		try {
			MenuOptions cached = (MenuOptions) OptionCaches.optionCache.findRecord(entryId, (byte) -48);
			lookupCount++;
			if (cached != null)
				return cached;
			// If there are no bytes, the MenuOptions is left unread but is still cached below, so
			// a missing file gives an empty record and is not fetched again.
			byte[] data = MapState.archive.getFile((byte) 78, 16, entryId);
			MenuOptions entry = new MenuOptions();
			if (data != null)
				entry.readOptions((byte) 102, new ByteReader(data));
			if (guard <= 19)
				loadCachedEntry(-102, 91);
			// The entry is cached before it is returned, so the next call with the same entryId
			// returns this instance from the cache branch.
			OptionCaches.optionCache.putRecord(50, entry, entryId);
			return entry;
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, "pe.A(" + guard + ',' + entryId + ')');
		}
	}

	/**
	 * Returns null while LoadHelper.load reports false for this window and player. Otherwise it
	 * returns a fresh snapshot from RenderHelper.
	 */
	static final Sprite tryOpenWindow(int windowId, int player, int yes, Archive loadCache) {
		try {
			if (yes != 0)
				processInput((byte) 69);
			tickCount++;
			// tickCount has already been incremented by this point, so it counts attempts, not
			// successful loads.
			if (!LoadHelper.load(player, windowId, loadCache, -12404))
				return null;
			return RenderHelper.buildSnapshot(true);
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, "pe.D(" + windowId + ',' + player + ',' + yes
					+ ',' + (loadCache != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * The submit and delete keys are detected by comparing KeyState.modifier: 85 removes the last
	 * character and 84 submits. Every printable key goes through ResourceLoader.keyChar. Each
	 * branch sets InputState.redrawChat after it changes a buffer.
	 */
	static final void processInput(byte item) {
		int debugFlag = client.flowFlag;
		try {
			actionCount++;
			int testVal = -3 % ((item - 74) / 44);
			// with the debug flag set, the first pass runs before the queue is polled
			boolean pollQueue = debugFlag == 0;
			// Each pass handles one queued event. The method returns only when advanceQueue
			// reports that no event is left. When flowFlag is non-zero, the conditional continue
			// and break statements below are skipped, and control falls through into the next
			// handler.
			for (;;) {
				if (pollQueue && !ObjectDefinition.advanceQueue(-75))
					return;
				pollQueue = true;
				// Buffer selection works as follows. If this test fails, the search text at the
				// bottom is edited. If dirty is set, chatText is edited. Otherwise idleCount picks
				// the buffer.
				if (Slots.slotId == -1 || SlotState.currentSlot != Slots.slotId) {
					if (!InputFlags.dirty) {
						// ~idleCount == -2 holds only for idleCount 1. This is the amount entry,
						// which takes up to 10 characters because ~length > -11 means length < 10.
						if (~ModelDefinition.idleCount == -2) {
							if (KeyState.modifier == 85 && ~TextInputs.inputText.length(-123) < -1) {
								TextInputs.inputText = TextInputs.inputText.copyRange(TextInputs.inputText.length(-123) - 1,
										(byte) 116, 0);
								InputState.redrawChat = true;
							}
							if (KeyCheck.isKeyHeld(ResourceLoader.keyChar, false)
									&& ~TextInputs.inputText.length(-123) > -11) {
								TextInputs.inputText = TextInputs.inputText.appendChar(ResourceLoader.keyChar, -17186);
								InputState.redrawChat = true;
							}
							if (KeyState.modifier != 84)
								continue;
							if (TextInputs.inputText.length(-123) > 0) {
								Frames.frameIndex++;
								int amount = 0;
								// Text that is not numeric is sent as 0. Either way opcode 44
								// carries a 4-byte int, and the mode returns to idleCount 0.
								if (TextInputs.inputText.isNumeric(10))
									amount = TextInputs.inputText.parseIntDefault(true);
								MinimapState.outPacket.writeOpcode(44, -125);
								MinimapState.outPacket.writeInt(amount, true);
							}
							InputState.redrawChat = true;
							ModelDefinition.idleCount = 0;
							if (debugFlag == 0)
								continue;
						}
						if (ModelDefinition.idleCount != 2) {
							// idleCount 3 edits inputText up to 40 characters. This branch has no
							// submit path of its own.
							if (~ModelDefinition.idleCount == -4) {
								if (~KeyState.modifier == -86 && TextInputs.inputText.length(-123) > 0) {
									TextInputs.inputText = TextInputs.inputText.copyRange(
											-1 + TextInputs.inputText.length(-123), (byte) 116, 0);
									InputState.redrawChat = true;
								}
								if (!CharFilter.isValidKey(ResourceLoader.keyChar, (byte) -30)
										|| TextInputs.inputText.length(-123) >= 40)
									continue;
								TextInputs.inputText = TextInputs.inputText.appendChar(ResourceLoader.keyChar, -17186);
								InputState.redrawChat = true;
								if (debugFlag == 0)
									continue;
							}
							// ~x != 0 means x != -1. The command line is therefore edited only
							// while both mapActive and lastSelected are -1.
							if (~MapState.mapActive != 0 || ~Selection.lastSelected != 0)
								continue;
							if (KeyState.modifier == 85 && ~TextInputs.commandText.length(-123) < -1) {
								TextInputs.commandText = TextInputs.commandText.copyRange(
										-1 + TextInputs.commandText.length(-123), (byte) 116, 0);
								InputState.redrawChat = true;
							}
							if (CharFilter.isValidKey(ResourceLoader.keyChar, (byte) -57)
									&& TextInputs.commandText.length(-123) < 80) {
								TextInputs.commandText = TextInputs.commandText.appendChar(ResourceLoader.keyChar, -17186);
								InputState.redrawChat = true;
							}
							if (KeyState.modifier != 84 || TextInputs.commandText.length(-123) <= 0)
								continue;
							// These commands act only when playerRights is 2. Each match is tested
							// on its own, so text that matches more than one runs each of them.
							if (ArchiveIndex.playerRights == 2) {
								if (TextInputs.commandText.matches((byte) 59, CommandHolder.closeCommand))
									ClientUtil.handleDisconnect(-8455);
								if (TextInputs.commandText.matches((byte) 59, Commands.openCommand))
									TextFactory.promptOpen = true;
								if (TextInputs.commandText.matches((byte) 59, DataStores.hideCommand))
									TextFactory.promptOpen = false;
								if (TextInputs.commandText.matches((byte) 59, ClearCommands.clearCommand)) {
									// Zeroes the tile flags for planes 0 to 3 in rows and columns
									// 1 to 102. Index 0, and index 103 if the arrays are that
									// large, are left as they were.
									for (int plane = 0; plane < 4; plane++) {
										for (int row = 1; row < 103; row++) {
											for (int col = 1; col < 103; col++)
												Renderable.collisionMaps[plane].tileFlags[row][col] = 0;
										}
									}
								}
								if (TextInputs.commandText.matches((byte) 59, ErrorTest.errorTestLabel)
										&& ArchiveIndex.playerRights == 2)
									throw new RuntimeException();
								if (TextInputs.commandText.matches((byte) 59, SlotState.debugCommand))
									RefreshState.refreshFlag = true;
							}
							send: {
								// Text that starts with separatorText is sent as opcode 211. The
								// packet holds a byte equal to the text length minus one, then the
								// text from its third character.
								if (TextInputs.commandText.startsWith(-112, DataBuffer.separatorText)) {
									DrawState.drawCount++;
									MinimapState.outPacket.writeOpcode(211, -107);
									MinimapState.outPacket.writeByte(-2, TextInputs.commandText.length(-123) - 1);
									MinimapState.outPacket.writeStream(2, TextInputs.commandText.substringFrom(2, -123));
									if (debugFlag == 0)
										break send;
								}
								StringNode lowered = TextInputs.commandText.toByteArrayLower((byte) 46);
								hitCount++;
								int prefixIndex = 0;
								int effectIndex = 0;
								// strip the leading prefixes and remember which ones were used
								prefix: {
									if (lowered.startsWith(-105, FrameData.currentLabel)) {
										TextInputs.commandText = TextInputs.commandText.substringFrom(
												FrameData.currentLabel.length(-123), -123);
										prefixIndex = 0;
										break prefix;
									}
									if (lowered.startsWith(-101, Labels.activeLabel)) {
										TextInputs.commandText = TextInputs.commandText.substringFrom(
												Labels.activeLabel.length(-123), -123);
										prefixIndex = 1;
										if (debugFlag == 0)
											break prefix;
									}
									if (lowered.startsWith(-108, CharFilter.colorLabel)) {
										TextInputs.commandText = TextInputs.commandText.substringFrom(
												CharFilter.colorLabel.length(-123), -123);
										prefixIndex = 2;
										if (debugFlag == 0)
											break prefix;
									}
									if (!lowered.startsWith(-108, MenuSet.menuLabel)) {
										if (!lowered.startsWith(-126, DataStores.cameraLabel)) {
											if (!lowered.startsWith(-108, Slots.cacheLabel)) {
												if (!lowered.startsWith(-101, Styles.styleLabel)) {
													if (lowered.startsWith(-121, Flashes.secondaryFlashLabel)) {
														TextInputs.commandText = TextInputs.commandText.substringFrom(
																Flashes.secondaryFlashLabel.length(-123), -123);
														prefixIndex = 7;
														if (debugFlag == 0)
															break prefix;
													}
													if (!lowered.startsWith(-111, MapState.mapLabel)) {
														if (lowered.startsWith(-104, Regions.regionLabel)) {
															prefixIndex = 9;
															TextInputs.commandText = TextInputs.commandText.substringFrom(
																	Regions.regionLabel.length(-123), -123);
															if (debugFlag == 0)
																break prefix;
														}
														if (lowered.startsWith(-109, Frames.renderLabel)) {
															prefixIndex = 10;
															TextInputs.commandText = TextInputs.commandText.substringFrom(
																	Frames.renderLabel.length(-123), -123);
															if (debugFlag == 0)
																break prefix;
														}
														if (!lowered.startsWith(-123, SceneRenderer.hoverSprite))
															break prefix;
														TextInputs.commandText = TextInputs.commandText.substringFrom(
																SceneRenderer.hoverSprite.length(-123), -123);
														prefixIndex = 11;
														if (debugFlag == 0)
															break prefix;
													}
													TextInputs.commandText = TextInputs.commandText.substringFrom(
															MapState.mapLabel.length(-123), -123);
													prefixIndex = 8;
													if (debugFlag == 0)
														break prefix;
												}
												prefixIndex = 6;
												TextInputs.commandText = TextInputs.commandText.substringFrom(
														Styles.styleLabel.length(-123), -123);
												if (debugFlag == 0)
													break prefix;
											}
											prefixIndex = 5;
											TextInputs.commandText = TextInputs.commandText.substringFrom(
													Slots.cacheLabel.length(-123), -123);
											if (debugFlag == 0)
												break prefix;
										}
										TextInputs.commandText = TextInputs.commandText.substringFrom(
												DataStores.cameraLabel.length(-123), -123);
										prefixIndex = 4;
										if (debugFlag == 0)
											break prefix;
									}
									TextInputs.commandText = TextInputs.commandText.substringFrom(
											MenuSet.menuLabel.length(-123), -123);
									prefixIndex = 3;
									if (debugFlag != 0) {
										TextInputs.commandText = TextInputs.commandText.substringFrom(
												FrameData.currentLabel.length(-123), -123);
										prefixIndex = 0;
									}
								}
								// The text is lowered again because the prefix was stripped, so
								// the effect labels are matched against what follows it. If no
								// effect label matches, effectIndex stays 0.
								lowered = TextInputs.commandText.toByteArrayLower((byte) 46);
								effect: {
									if (lowered.startsWith(-101, Labels.waveLabel)) {
										TextInputs.commandText = TextInputs.commandText.substringFrom(
												Labels.waveLabel.length(-123), -123);
										effectIndex = 1;
										if (debugFlag == 0)
											break effect;
									}
									if (lowered.startsWith(-124, NameCache.cachedName)) {
										effectIndex = 2;
										TextInputs.commandText = TextInputs.commandText.substringFrom(
												NameCache.cachedName.length(-123), -123);
										if (debugFlag == 0)
											break effect;
									}
									if (lowered.startsWith(-120, Config.configLabel)) {
										effectIndex = 3;
										TextInputs.commandText = TextInputs.commandText.substringFrom(
												Config.configLabel.length(-123), -123);
										break effect;
									}
									if (!lowered.startsWith(-110, ClientStateHandler.currentScroll)) {
										if (!lowered.startsWith(-107, Groups.groupLabel))
											break effect;
										TextInputs.commandText = TextInputs.commandText.substringFrom(
												Groups.groupLabel.length(-123), -123);
										effectIndex = 5;
										if (debugFlag == 0)
											break effect;
									}
									effectIndex = 4;
									TextInputs.commandText = TextInputs.commandText.substringFrom(
											ClientStateHandler.currentScroll.length(-123), -123);
									if (debugFlag != 0) {
										effectIndex = 3;
										TextInputs.commandText = TextInputs.commandText.substringFrom(
												Config.configLabel.length(-123), -123);
									}
								}
								// A 0 byte is written before start is recorded. writeByteBack then
								// receives the count of bytes written after start. For example,
								// prefix 3, effect 1 and 5 encoded bytes give 7.
								MinimapState.outPacket.writeOpcode(100, -114);
								MinimapState.outPacket.writeByte(-2, 0);
								int start = MinimapState.outPacket.position;
								MinimapState.outPacket.writeByte(-2, prefixIndex);
								MinimapState.outPacket.writeByte(-2, effectIndex);
								TextEncoder.encodeTo(true, TextInputs.commandText, MinimapState.outPacket);
								MinimapState.outPacket.writeByteBack(false, MinimapState.outPacket.position - start);
								// ~drawState == -3 means drawState 2. It is switched to 3 and
								// reported with opcode 93, together with errorCode and modeValue.
								if (~DrawState.drawState == -3) {
									Updates.updateCount++;
									Mode.enabled = true;
									DrawState.drawState = 3;
									MinimapState.outPacket.writeOpcode(93, -126);
									MinimapState.outPacket.writeByte(-2, DrawState.drawState);
									MinimapState.outPacket.writeByte(-2, ErrorWrapper.errorCode);
									MinimapState.outPacket.writeByte(-2, Mode.modeValue);
								}
							}
							// The command line is reset after every submit, whichever packet was
							// sent.
							TextInputs.commandText = TextInputs.resetText;
							InputState.redrawChat = true;
							if (debugFlag == 0)
								continue;
						}
						if (KeyState.modifier == 85 && ~TextInputs.inputText.length(-123) < -1) {
							TextInputs.inputText = TextInputs.inputText.copyRange(-1 + TextInputs.inputText.length(-123),
									(byte) 116, 0);
							InputState.redrawChat = true;
						}
						// idleCount 2 is the name entry. It accepts keys that pass isKeyDown, plus
						// keyChar 32 (~32 is -33), up to 12 characters. On submit it sends the
						// base-37 value of the text as a long under opcode 227.
						if ((Animations.isKeyDown(ResourceLoader.keyChar, -128) || ~ResourceLoader.keyChar == -33)
								&& ~TextInputs.inputText.length(-123) > -13) {
							TextInputs.inputText = TextInputs.inputText.appendChar(ResourceLoader.keyChar, -17186);
							InputState.redrawChat = true;
						}
						if (KeyState.modifier != 84)
							continue;
						if (~TextInputs.inputText.length(-123) < -1) {
							MinimapState.outPacket.writeOpcode(227, -110);
							MinimapState.outPacket.writeLong(-72, TextInputs.inputText.parseBase37((byte) 71));
							GameText.sentCount++;
						}
						InputState.redrawChat = true;
						ModelDefinition.idleCount = 0;
						if (debugFlag == 0)
							continue;
					}
					// chatText accepts up to 80 characters. On submit, dirty is cleared and
					// animState picks the action.
					if (KeyState.modifier == 85 && TextInputs.chatText.length(-123) > 0) {
						TextInputs.chatText = TextInputs.chatText.copyRange(-1 + TextInputs.chatText.length(-123),
								(byte) 116, 0);
						InputState.redrawChat = true;
					}
					if (CharFilter.isValidKey(ResourceLoader.keyChar, (byte) -59)
							&& ~TextInputs.chatText.length(-123) > -81) {
						TextInputs.chatText = TextInputs.chatText.appendChar(ResourceLoader.keyChar, -17186);
						InputState.redrawChat = true;
					}
					if (~KeyState.modifier != -85)
						continue;
					InputFlags.dirty = false;
					InputState.redrawChat = true;
					// animState 1 adds a name. animState 2 removes one, but only when lastAnim is
					// above 0.
					if (TextEncoder.animState == 1)
						ListActions.addName(64, TextInputs.chatText.parseBase37((byte) 101));
					if (~TextEncoder.animState == -3 && ~NpcDefinition.lastAnim < -1)
						IsaacRandom.removeNameFromList((byte) -108, TextInputs.chatText.parseBase37((byte) 84));
					// animState 3 sends opcode 145 with nameKey and the encoded text, sized the
					// same way as opcode 100. If errorCode is 2, it is set to 1 and reported with
					// opcode 93.
					if (TextEncoder.animState == 3 && TextInputs.chatText.length(-123) > 0) {
						Entries.entryCount++;
						MinimapState.outPacket.writeOpcode(145, -113);
						MinimapState.outPacket.writeByte(-2, 0);
						int start = MinimapState.outPacket.position;
						MinimapState.outPacket.writeLong(-108, MessageTarget.nameKey);
						TextEncoder.encodeTo(true, TextInputs.chatText, MinimapState.outPacket);
						MinimapState.outPacket.writeByteBack(false, MinimapState.outPacket.position + -start);
						if (~ErrorWrapper.errorCode == -3) {
							Mode.enabled = true;
							Updates.updateCount++;
							ErrorWrapper.errorCode = 1;
							MinimapState.outPacket.writeOpcode(93, -112);
							MinimapState.outPacket.writeByte(-2, DrawState.drawState);
							MinimapState.outPacket.writeByte(-2, ErrorWrapper.errorCode);
							MinimapState.outPacket.writeByte(-2, Mode.modeValue);
						}
					}
					// animState 4 schedules the name only while ignoreCount is below 100.
					// animState 5 removes the key only while ignoreCount is above 0, since
					// ~ignoreCount >= -1 means ignoreCount <= 0.
					if (~TextEncoder.animState == -5 && Locations.ignoreCount < 100)
						ActionScheduler.scheduleAction(-24154, TextInputs.chatText.parseBase37((byte) 93));
					if (TextEncoder.animState != 5 || ~Locations.ignoreCount >= -1)
						continue;
					PendingQueue.removeKey(TextInputs.chatText.parseBase37((byte) 83), (byte) 114);
					if (debugFlag == 0)
						continue;
				}
				// This is reached only when Slots.slotId is set and SlotState.currentSlot equals
				// it. searchText takes up to 12 characters and has no submit handling here.
				if (KeyState.modifier == 85 && TextInputs.searchText.length(-123) > 0)
					TextInputs.searchText = TextInputs.searchText.copyRange(-1 + TextInputs.searchText.length(-123),
							(byte) 116, 0);
				if ((Animations.isKeyDown(ResourceLoader.keyChar, -128) || ResourceLoader.keyChar == 32)
						&& TextInputs.searchText.length(-123) < 12)
					TextInputs.searchText = TextInputs.searchText.appendChar(ResourceLoader.keyChar, -17186);
			}
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, "pe.C(" + item + ')');
		}
	}

	/**
	 * This initializer runs before the static block, because static initializers execute in
	 * textual order.
	 */
	static StringNode loadingScrollLabel = TextFactory.create(126, "invback");

	/**
	 * Holds 32768 ints once the static block runs. reset sets it back to null.
	 */
	static int[] workBuffer;

	static {
		// Reassigns flagBits, lastKey and loadTickCount to the same values as their declarations.
		// The last two lines make currentScroll and loginLabel share objects with scrollLabel and
		// loginMessage, so reading either name gives the same text.
		flagBits = 0;
		workBuffer = new int[32768];
		lastKey = -1;
		loadTickCount = 0;
		serverNoReplyMessage = TextFactory.create(100, "Keine Antwort vom Server)3");
		loginMessage = TextFactory.create(107, " has logged in)3");
		scrollLabel = TextFactory.create(-84, "scroll:");
		loginLabel = loginMessage;
		currentScroll = scrollLabel;
	}

	/** Child of the tab area the mouse was over in the last frame, -1 for none. */
	static int lastHoverChild = -1;

	/** Size of the packet being read, -1 or -2 while its size byte(s) are pending. */
	static int packetSize = 0;

	/** Cache cleared with the other type caches when the game resets. */
	static PendingQueue pendingState = new PendingQueue(64);

	/** Indices of the NPCs in the local list, in the order they are updated and drawn. */
	static int[] renderOrder = new int[32768];
}
