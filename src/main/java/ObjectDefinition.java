/**
 * Holds one definition read from an opcode-tagged byte stream and builds renderable models from
 * it, alongside static client routines that share its call counters. decodeFields reads opcodes
 * until a 0 and passes each to readField, which fills the fields over the constructor's defaults.
 * When opcode 106 supplied a variant table, hasModels, getVariant and both model builders pick an
 * entry by a varp setting or a client varp and defer to that definition from
 * ObjectDefinitionCache. buildModelWithTransform keeps merged, recoloured, lit base models in
 * AnimationSet.cachedModels under cacheKey, then applies animations and scaling. The static
 * members hand byte data to AnimationSet.player, take entries from a 128-slot queue, send minimap
 * walk packets, and replace objects and collision flags on scene tiles.
 */
final class ObjectDefinition extends Buffer {
	int ambientIndex;

	/**
	 * Five slots filled by opcodes 30 to 34, with slot = opcode - 30; a string equal to
	 * MenuOptions.labelHidden, ignoring case, is stored as null.
	 */
	StringNode[] childModels;

	int cacheKey;

	static StringNode activeFont;

	static int bCallCount;

	static int eCallCount;

	boolean visibleFlag;

	/**
	 * -1 when absent, including a stored 65535; otherwise used directly as an index into
	 * Ticker.clientVarps, mainly when varpId is -1.
	 */
	private int varbitId;

	// Reads one attribute, selected by its opcode, into this definition.
	private final void readField(ByteReader reader, int flag, int opcode) {
		// dummy is false whenever client.flowFlag is 0. Each loop then runs exactly count
		// times, and a count of 0 reads nothing.
		boolean dummy = client.flowFlag != 0;
		try {
			// Any nonzero flag returns before anything is read, so no payload bytes are consumed.
			if (flag != 0) {
				return;
			}
			decodeCallCount++;
			// ~opcode == -k means opcode == k - 1, so this is opcode 1. The chain below handles 2,
			// 12 to 17, 30 to 34, 40, 60, 93, 95, 97 to 103, 106 and 107. Any other opcode reads
			// no bytes and changes nothing.
			if (~opcode == -2) {
				int count = reader.readUnsignedByte(-1025);
				primaryModelIds = new int[count];
				// Payload is a count byte, then that many unsigned shorts: a count of 2 followed
				// by 5 and 7 gives primaryModelIds {5, 7}.
				for (int index = 0; dummy && index == 0 || ~count < ~index; index++) {
					primaryModelIds[index] = reader.readUnsignedShortBig((byte) -105);
				}
			}
			else if (opcode != 2) {
				if (~opcode != -13) {
					if (~opcode != -14) {
						if (~opcode == -15) {
							rotationZ = reader.readUnsignedShortBig((byte) 124);
						}
						else if (opcode != 15) {
							if (~opcode != -17) {
								if (opcode == 17) {
									rotationZ = reader.readUnsignedShortBig((byte) 56);
									rotationY = reader.readUnsignedShortBig((byte) -111);
									rotationX = reader.readUnsignedShortBig((byte) -115);
									shadowOffset = reader.readUnsignedShortBig((byte) 14);
								}
								else if (opcode < 30 || ~opcode <= -36) {
									if (opcode == 40) {
										int count = reader.readUnsignedByte(-1025);
										recolorDst = new int[count];
										recolorSrc = new int[count];
										// The payload is count pairs, source first, stored at the
										// same index in the two parallel arrays.
										for (int index = 0; dummy && index == 0 || count > index; index++) {
											recolorSrc[index] = reader.readUnsignedShortBig((byte) -90);
											recolorDst[index] = reader.readUnsignedShortBig((byte) 66);
										}
									}
									else if (opcode != 60) {
										if (~opcode != -94) {
											if (~opcode == -96) {
												ambientIndex = reader.readUnsignedShortBig((byte) -111);
											}
											else if (~opcode != -98) {
												if (opcode == 98) {
													scaleY = reader.readUnsignedShortBig((byte) 101);
												}
												else if (~opcode == -100) {
													interactive = true;
												}
												else if (opcode == 100) {
													// A signed byte, later added to 64 in the first
													// applyLighting argument.
													ambientOffset = reader.readByte((byte) -108);
												}
												else if (opcode != 101) {
													if (~opcode == -103) {
														lightingMode = reader.readUnsignedShortBig((byte) -99);
													}
													else if (opcode != 103) {
														if (~opcode == -107) {
															varpId = reader.readUnsignedShortBig((byte) 94);
															// ~varpId == -65536 means varpId == 65535. That
															// stored value, like 65535 in the table below,
															// becomes -1.
															if (~varpId == -65536) {
																varpId = -1;
															}
															varbitId = reader.readUnsignedShortBig((byte) -112);
															if (~varbitId == -65536) {
																varbitId = -1;
															}
															int count = reader.readUnsignedByte(-1025);
															// The table has count + 1 entries because the loop
															// runs while index <= count: a count byte of 2 reads
															// three ids.
															modelIds = new int[count + 1];
															for (int index = 0; dummy && index == 0 || index <= count; index++) {
																modelIds[index] = reader.readUnsignedShortBig((byte) -116);
																if (modelIds[index] == 65535) {
																	modelIds[index] = -1;
																}
															}
														}
														else if (~opcode == -108) {
															visibleFlag = false;
														}
													}
													else {
														contrast = reader.readUnsignedShortBig((byte) 44);
													}
												}
												else {
													// A signed byte times 5: byte -3 gives -15, which
													// buildModelWithTransform adds to 850.
													heightOffset = reader.readByte((byte) -108) * 5;
												}
											}
											else {
												scaleX = reader.readUnsignedShortBig((byte) 48);
											}
										}
										else {
											blockingFlag = false;
										}
									}
									else {
										int count = reader.readUnsignedByte(-1025);
										vertexModelIds = new int[count];
										for (int index = 0; dummy && index == 0 || ~count < ~index; index++) {
											vertexModelIds[index] = reader.readUnsignedShortBig((byte) -87);
										}
									}
								}
								else {
									// flag is 0 here, so readString receives 1, the same argument
									// opcode 2 uses.
									childModels[opcode - 30] = reader.readString(flag + 1);
									if (childModels[opcode - 30].equalsIgnoreCase(MenuOptions.labelHidden, (byte) -38)) {
										childModels[opcode - 30] = null;
									}
								}
							}
							else {
								mapIconId = reader.readUnsignedShortBig((byte) -122);
							}
						}
						else {
							ambientFlags = reader.readUnsignedShortBig((byte) 107);
						}
					}
					else {
						modelRotation = reader.readUnsignedShortBig((byte) -102);
					}
				}
				else {
					heightScale = reader.readUnsignedByte(-1025);
				}
			}
			else {
				defaultPalette = reader.readString(1);
			}
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("se.H(" + (reader != null ? "{...}" : "null") + ',' + flag + ',' + opcode + ')'));
		}
	}

	/**
	 * Without a variant table it returns true. Otherwise it returns true only when the selected
	 * index lies inside modelIds and that entry is not -1.
	 */
	final boolean hasModels(int i) {
		try {
			checkCallCount++;
			if (modelIds == null) {
				return true;
			}
			if (i != 20385) {
				buildModelWithTransform((byte) 22, 50, null, null, 36);
			}
			int index = -1;
			do {
				// ~varpId != 0 means varpId != -1. When client.flowFlag is 0, a set varp takes
				// precedence and varbitId is not consulted.
				if (~varpId != 0) {
					index = Display.readSetting(-2, varpId);
					if (client.flowFlag == 0) {
						break;
					}
				}
				// Ticker.clientVarps is indexed directly by varbitId, with no bounds check here.
				if (~varbitId != 0) {
					index = Ticker.clientVarps[varbitId];
				}
			}
			while (false);
			// With modelIds {5, -1, 9}, index 0 or 2 gives true, and index 1, 3 or -1 gives false.
			return index < 0 || modelIds.length <= index || modelIds[index] == -1 ? false : true;
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "se.N(" + i + ')');
		}
	}

	/**
	 * Resolves the selected variant id through ObjectDefinitionCache.get, or returns null for a
	 * negative, out-of-range or -1 entry. The callers in this class pass -117 and -124.
	 */
	final ObjectDefinition getVariant(int i) {
		try {
			if (i >= -116) {
				shadowOffset = -47;
			}
			resolveCallCount++;
			int index = -1;
			// A set varp takes precedence; varbitId is read only when varpId is -1.
			if (varpId == -1) {
				if (varbitId != -1) {
					index = Ticker.clientVarps[varbitId];
					if (client.flowFlag != 0) {
						index = Display.readSetting(-2, varpId);
					}
				}
			}
			else {
				index = Display.readSetting(-2, varpId);
			}
			// ~index > -1 is index < 0, and ~index <= ~modelIds.length is index >= length. With
			// modelIds {5, -1, 9}, index 2 returns the definition for id 9, and index 1 or 3
			// returns null.
			return (~index > -1 || ~index <= ~modelIds.length || modelIds[index] == -1 ? null : ObjectDefinitionCache.get(modelIds[index], (byte) 16));
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "se.U(" + i + ')');
		}
	}

	/**
	 * Set by opcode 99 or by setInteractive with a nonzero argument.
	 */
	boolean interactive = false;

	int mapIconId;

	static StringNode pendingFont;

	private int scaleX;

	/**
	 * Variant ids from opcode 106, indexed by the varp or client varp value, with -1 marking an
	 * empty entry.
	 */
	int[] modelIds;

	static int checkCallCount;

	static int drawCallCount;

	static int setCallCount;

	int heightScale;

	static int tickCounter;

	// Moves the next queued entry, if there is one, into the current values.
	static final boolean advanceQueue(int i) {
		try {
			if (i > -67) {
				nullText = null;
			}
			advanceCallCount++;
			// The index test and both copies run under the lock on IntHashMap.menuState, so code
			// synchronized on that object sees them as one step.
			synchronized (IntHashMap.menuState) {
				// Equal read and tail indices mean nothing is queued; the method then returns
				// false and changes nothing.
				if (EventQueue.readIndex != ClientState.keyQueueTail) {
					KeyState.modifier = KeyBuffer.codes[EventQueue.readIndex];
					ResourceLoader.keyChar = PacketHandler.recentSizes[EventQueue.readIndex];
					// Masking with 127 keeps the read index within 128 slots: 127 advances to 0.
					EventQueue.readIndex = 127 & EventQueue.readIndex + 1;
					return true;
				}
				return false;
			}
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "se.S(" + i + ')');
		}
	}

	/**
	 * Draws the component tree Interfaces.components[y] once MapRenderer.loadInterface reports y
	 * loaded, otherwise returns false. drawWidgetTree's result is passed through.
	 */
	static final boolean placeObject(int drawX, int drawY, int parentId, int height, int x, int y, int scene) {
		try {
			bCallCount++;
			if (!MapRenderer.loadInterface(-1, y)) {
				return false;
			}
			// A height of 1 or less also runs drawSelectionMarker before drawing.
			if (height <= 1) {
				drawSelectionMarker(-54);
			}
			return SceneLocRenderer.drawWidgetTree(112, parentId, -1, x, 0, Interfaces.components[y], 0, drawX, scene, drawY);
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("se.I(" + drawX + ',' + drawY + ',' + parentId + ',' + height + ',' + x + ',' + y + ',' + scene + ')'));
		}
	}

	/**
	 * Starts byte data on AnimationSet.player at volume i after stopping anything playing. With a
	 * null player, or a guard of 11 or less, it does nothing.
	 */
	static final void writeBuffer(byte[] bytes, boolean flag, int i, int guard) {
		try {
			sendCallCount++;
			if (AnimationSet.player == null) {
				return;
			}
			if (guard <= 11) {
				return;
			}
			// A nonnegative currentVolume marks active playback. It is stopped, the playback
			// fields are reset, and Cache.delay becomes 20.
			if (GameState.currentVolume >= 0) {
				AnimationSet.player.stop(0);
				TextStrings.scratchBytes = null;
				Cache.delay = 20;
				client.playbackTicks = 0;
				GameState.currentVolume = -1;
			}
			// A null array only stops playback and leaves currentVolume at -1.
			if (bytes == null) {
				return;
			}
			// ~Cache.delay < -1 means delay > 0. So right after a stop, with delay 20,
			// setVolume(i) runs once and the delay is cleared before play.
			if (~Cache.delay < -1) {
				AnimationSet.player.setVolume(i, 59);
				Cache.delay = 0;
			}
			GameState.currentVolume = i;
			AnimationSet.player.play(flag, -1, bytes, i);
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("se.P(" + (bytes != null ? "{...}" : "null") + ',' + flag + ',' + i + ',' + guard + ')'));
		}
	}

	/**
	 * When CameraState.spellSelected is 1, runs the altFrames script of the NpcDefinition for
	 * Buffer.selectedItem, or of its subModels entry at Drawing.selectedSlot. spellSelected is
	 * then reset to 0.
	 */
	static final void clearSelectedItem(byte b) {
		try {
			eCallCount++;
			if (~CameraState.spellSelected == -2) {
				NpcDefinition npc = EntityRegistry.lookup((byte) -38, Buffer.selectedItem);
				if (Drawing.selectedSlot != -1) {
					// The sub-entry is taken only when selectedSlot is below subModels.length.
					// Otherwise npc becomes null and no script runs.
					npc = npc != null && npc.subModels != null && ~Drawing.selectedSlot > ~npc.subModels.length ? npc.subModels[Drawing.selectedSlot] : null;
				}
				if (npc != null && npc.altFrames != null) {
					// b + 190 is passed on: for b = -90 that is 100.
					FileBuffer.runScript(npc.altFrames, 0, 0, 0, b + 190, npc);
				}
			}
			if (b != -90) {
				clearSelectedItem((byte) -7);
			}
			CameraState.spellSelected = 0;
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "se.O(" + b + ')');
		}
	}

	int rotationX = -1;

	int contrast;

	static int morphCallCount;

	static int resolveCallCount;

	static int spareCounter;

	private int ambientOffset;

	private static StringNode friendListFullMessage;

	private int[] recolorSrc;

	/**
	 * Nulls every static object reference the class holds. Afterwards, readers of nullText or
	 * colonText get null.
	 */
	public static void clearCaches(int i) {
		try {
			nullText = null;
			pendingFont = null;
			activeFont = null;
			if (i >= -50) {
				clearSelectedItem((byte) 36);
			}
			modelCache = null;
			spriteCache = null;
			colonText = null;
			friendListMessage = null;
			friendListFullMessage = null;
			activeMessage = null;
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "se.J(" + i + ')');
		}
	}

	/**
	 * Reads attributes until an opcode byte of 0, passing i as readField's flag. i must be 0,
	 * since readField consumes nothing for any other flag. With client.flowFlag nonzero, the loop
	 * stops after one attribute.
	 */
	final void decodeFields(int i, ByteReader reader) {
		boolean dummy = client.flowFlag != 0;
		try {
			do {
			int opcode = reader.readUnsignedByte(-1025);
			if (opcode == 0) {
				break;
			}
			readField(reader, i, opcode);
			}
			while (!dummy);
			loadCallCount++;
			if (i != 0) {
				writeBuffer(null, false, 64, -75);
			}
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("se.M(" + i + ',' + (reader != null ? "{...}" : "null") + ')'));
		}
	}

	static StringNode colonText = TextFactory.create(-87, ":0");

	StringNode defaultPalette;

	private int[] recolorDst;

	int ambientFlags;

	private int scaleY;

	int shadowOffset;

	boolean blockingFlag;

	static int loadCallCount;

	static int decodeCallCount;

	static int advanceCallCount;

	static int drawMarkerCallCount;

	static int spareCounterStatic;

	// Turns a click on the minimap into a walk request.
	static final void drawSelectionMarker(int i) {
		try {
			drawMarkerCallCount++;
			if (i != 0) {
				applyInteraction(10, -27, 59, -119, -51, 16, -10, -122);
			}
			// ~Interpolator.minimapState != -1 means mode != 0. Likewise, the next test passes only when
			// clickMode is 1.
			if (~Interpolator.minimapState != -1) {
				return;
			}
			if (~GameState.clickMode != -2) {
				return;
			}
			// dx must be 0 to 145 and dy 0 to 150, measured from 575 and 9 pixels along the click
			// axes, or the click is ignored.
			int dx = -550 + (-25 + ClientUtil.clickX);
			int dy = -5 + (-4 + EntityRegistry.clickY);
			if (dx < 0 || dy < 0 || ~dx <= -147 || dy >= 151) {
				return;
			}
			// Centering on 73, 75 makes the offsets relative to the minimap middle: a click at
			// clickX 648, clickY 84 becomes (0, 0).
			dx -= 73;
			dy -= 75;
			// Masking to 0 to 2047 indexes the sine and cosine tables, and 256 + pendingCount
			// scales both.
			int angle = 0x7ff & MinimapState.yaw + BufferPool.yawOffset;
			// Java uses only the low five bits of an int shift distance, so these two shifts are
			// by 8, the rotation shifts below are by 11, and the tile conversions are by 7.
			int sin = Rasterizer3D.sine[angle] * (256 + FileCache.pendingCount) >> -818489304;
			int cos = Rasterizer3D.cosine[angle] * (256 + FileCache.pendingCount) >> -1499723192;
			// rx and ry rotate (dx, dy) by the angle. ry is subtracted from fineY below, so the
			// screen y axis runs opposite to the map axis.
			int rx = cos * dx + sin * dy >> -889157045;
			int ry = -(sin * dx) + cos * dy >> 697748779;
			// Adding the local entity's fine position and shifting by 7 gives the target tile. A
			// centred click targets the entity's own tile.
			int sy = rx + MapRenderer.localEntity.fineX >> -1487915833;
			// No packet is written unless TileData.route succeeds from the entity's first path
			// point.
			if (!TileData.route(0, 0, (byte) -121, -ry + MapRenderer.localEntity.fineY >> 848092327, 0, sy, true, MapRenderer.localEntity.xPath[0], 1, 0, MapRenderer.localEntity.yPath[0], 0)) {
				return;
			}
			MinimapState.outPacket.writeByte(-2, dx);
			MinimapState.outPacket.writeByte(-2, dy);
			MinimapState.outPacket.writeShort((byte) 38, MinimapState.yaw);
			MinimapState.outPacket.writeByte(-2, 57);
			MinimapState.outPacket.writeByte(-2, BufferPool.yawOffset);
			MinimapState.outPacket.writeByte(-2, FileCache.pendingCount);
			MinimapState.outPacket.writeByte(-2, 89);
			MinimapState.outPacket.writeShort((byte) 38, MapRenderer.localEntity.fineX);
			MinimapState.outPacket.writeShort((byte) 38, MapRenderer.localEntity.fineY);
			MinimapState.outPacket.writeByte(-2, GameState.walkFlag);
			MinimapState.outPacket.writeByte(-2, 63);
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "se.T(" + i + ')');
		}
	}

	/**
	 * Builds a model from the opcode 60 ids, or from the selected variant when a variant table
	 * exists, without buildModelWithTransform's lighting and caching. Returns null while any model
	 * file is not ready.
	 */
	final Model buildModel(byte b) {
		boolean dummy = client.flowFlag != 0;
		try {
			morphCallCount++;
			if (modelIds != null) {
				ObjectDefinition variant = getVariant(-117);
				return variant == null ? null : variant.buildModel((byte) 99);
			}
			if (vertexModelIds == null) {
				return null;
			}
			boolean needsDeferred = false;
			// Every id is checked before any is loaded, so a partly ready set loads nothing.
			for (int index = 0; dummy && index == 0 || index < vertexModelIds.length; index++) {
				if (!Skeleton.modelArchive.isFileReady(vertexModelIds[index], 18345, 0)) {
					needsDeferred = true;
				}
			}
			// (27 - b) / 53 must be nonzero, or the modulo throws ArithmeticException. So b must
			// be -26 or less, or 80 or more; the recursive call's 99 gives -1.
			int check = 101 % ((27 - b) / 53);
			if (needsDeferred) {
				return null;
			}
			Model[] models = new Model[vertexModelIds.length];
			for (int fill = 0; dummy && fill == 0 || fill < vertexModelIds.length; fill++) {
				models[fill] = Model.load(Skeleton.modelArchive, vertexModelIds[fill], 0);
			}
			// ~length == -2 means length 1. A single part is used as loaded, and several are
			// merged into a new Model.
			Model result = ~models.length == -2 && !dummy ? models[0] : new Model(models, models.length);
			if (recolorSrc != null) {
				for (int k = 0; dummy && k == 0 || ~recolorSrc.length < ~k; k++) {
					result.replaceFaceColor(recolorSrc[k], recolorDst[k]);
				}
			}
			return result;
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "se.K(" + b + ')');
		}
	}

	/**
	 * Returns the definition's model, posed by up to two animations and scaled. The merged,
	 * recoloured, lit base comes from AnimationSet.cachedModels under cacheKey, and is loaded and
	 * stored there on a miss.
	 */
	final Model buildModelWithTransform(byte b, int frame, Animation animation, Animation secondaryAnimation, int secondaryFrame) {
		boolean dummy = client.flowFlag != 0;
		try {
			spareCounter++;
			if (modelIds != null) {
				ObjectDefinition variant = getVariant(-124);
				return variant == null ? null : variant.buildModelWithTransform((byte) -70, frame, animation, secondaryAnimation, secondaryFrame);
			}
			Model model = (Model) AnimationSet.cachedModels.findRecord((long) cacheKey, (byte) -120);
			if (model == null) {
				boolean needsDeferred = false;
				for (int index = 0; dummy && index == 0 || ~primaryModelIds.length < ~index; index++) {
					if (!Skeleton.modelArchive.isFileReady(primaryModelIds[index], 18345, 0)) {
						needsDeferred = true;
					}
				}
				if (needsDeferred) {
					return null;
				}
				Model[] models = new Model[primaryModelIds.length];
				for (int fill = 0; dummy && fill == 0 || ~primaryModelIds.length < ~fill; fill++) {
					models[fill] = Model.load(Skeleton.modelArchive, primaryModelIds[fill], 0);
				}
				model = ~models.length == -2 && !dummy ? models[0] : new Model(models, models.length);
				if (recolorSrc != null) {
					for (int k = 0; dummy && k == 0 || k < recolorSrc.length; k++) {
						model.replaceFaceColor(recolorSrc[k], recolorDst[k]);
					}
				}
				model.buildGroups();
				// Lighting takes 64 + ambientOffset and 850 + heightOffset: ambientOffset 10 and
				// heightOffset -15 give 74 and 835.
				model.applyLighting(64 + ambientOffset, heightOffset + 850, -30, -50, -30, true);
				AnimationSet.cachedModels.putRecord(50, model, cacheKey);
			}
			// A b above -4 returns null, though the base model has already been cached by then.
			if (b > -4) {
				return null;
			}
			Model result;
			do {
				// With both animations present, animateWith combines them. With only one, that
				// animation's animate is used, and with neither, copyToScratchA(true).
				if (secondaryAnimation == null || animation == null) {
					if (secondaryAnimation != null) {
						result = secondaryAnimation.animate(secondaryFrame, 0, model);
						if (!dummy) {
							break;
						}
					}
					if (animation != null) {
						result = animation.animate(frame, 0, model);
						if (!dummy) {
							break;
						}
					}
					result = model.copyToScratchA(true);
					if (dummy) {
						result = secondaryAnimation.animateWith(model, secondaryFrame, 1833408208, animation, frame);
					}
				}
				else {
					result = secondaryAnimation.animateWith(model, secondaryFrame, 1833408208, animation, frame);
				}
			}
			while (false);
			// A value of 128 on both axes means unscaled. Otherwise x and z both take scaleX, and
			// y takes scaleY.
			if (~scaleX != -129 || ~scaleY != -129) {
				result.scale(scaleX, scaleY, scaleX);
			}
			return result;
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("se.R(" + b + ',' + frame + ',' + (animation != null ? "{...}" : "null") + ',' + (secondaryAnimation != null ? "{...}" : "null") + ',' + secondaryFrame + ')'));
		}
	}

	static StringNode nullText = TextFactory.create(-50, "null");

	private int[] vertexModelIds;

	static StringNode activeMessage;

	/**
	 * Part ids from opcode 1, loaded by buildModelWithTransform; vertexModelIds above come from
	 * opcode 60 and feed buildModel.
	 */
	private int[] primaryModelIds;

	private int heightOffset;

	private int varpId;

	int rotationY;

	int rotationZ;

	int lightingMode;

	private static StringNode friendListMessage = TextFactory.create(90, " from your friend list first");

	static int unusedIndex;

	static int sendCallCount;

	static int unusedCounter;

	int modelRotation;

	static SpriteCache spriteCache;

	static IndexedSprite modelCache;

	static {
		// activeMessage and activeFont start out referring to the same objects as
		// friendListMessage and friendListFullMessage.
		activeMessage = friendListMessage;
		pendingFont = null;
		unusedCounter = 0;
		friendListFullMessage = TextFactory.create(122, "Your friendlist is full)3 Max of 100 for free users)1 and 200 for members");
		unusedIndex = 0;
		activeFont = friendListFullMessage;
	}

	/**
	 * Removes the object in one of four slots on tile (x, y) of a level and updates collision
	 * flags for it. Then it spawns newId with newRotation and newType when newId is nonnegative.
	 */
	static final void applyInteraction(int x, int y, int guard, int slot, int newRotation, int newId, int newType, int level) {
		try {
			drawCallCount++;
			if (guard >= -30) {
				friendListFullMessage = null;
			}
			// Only tiles 1 to 102 on both axes are touched. In low detail mode, only the level
			// equal to Camera.plane is touched.
			if (x >= 1 && ~y <= -2 && ~x >= -103 && y <= 102) {
				if (DetailSettings.lowDetail && ~level != ~Camera.plane) {
					return;
				}
				int oldRotation = 0;
				int oldId = -1;
				int oldType = 0;
				int uid = 0;
				// slot 0 to 3 picks which scene getter supplies the uid. Any other slot leaves uid
				// 0, so only the spawn step can run.
				if (slot == 0) {
					uid = Camera.scene.getWallTypeId(level, x, y);
				}
				if (~slot == -2) {
					uid = Camera.scene.getLocationId(level, x, y);
				}
				if (~slot == -3) {
					uid = Camera.scene.getDecorationTag(level, x, y);
				}
				if (slot == 3) {
					uid = Camera.scene.getDecorationFlags(level, x, y);
				}
				if (uid != 0) {
					int config = Camera.scene.getWallFlags(level, x, y, uid);
					// Java uses the low five bits of the shift distance, 6 here and 14 for id
					// below. The low five bits are the type and bits 6 and 7 the rotation: config
					// 74 gives type 10, rotation 1.
					int type = 31 & config;
					int rotation = 3 & config >> -1666962970;
					int id = (uid & 0x1ffff1f9) >> 1560250030;
					if (~slot == -1) {
						Camera.scene.clearWallObject(level, x, y);
						LocDefinition definition = FileBuffer.loadDefinition(id, (byte) 76);
						if (definition.visibleOnMinimap) {
							Renderable.collisionMaps[level].addWallDecorFlags(rotation, x, y, type, definition.interactive, (byte) -127);
						}
					}
					if (~slot == -2) {
						Camera.scene.clearLocation(level, x, y);
					}
					if (slot == 2) {
						Camera.scene.removeEntity(level, x, y);
						LocDefinition definition = FileBuffer.loadDefinition(id, (byte) 76);
						// An object reaching past tile 103 returns here, before any flags change
						// and before any spawn.
						if (x - -definition.multiplier > 103 || definition.multiplier + y > 103 || ~(x + definition.scale) < -104 || y + definition.scale > 103) {
							return;
						}
						if (definition.visibleOnMinimap) {
							Renderable.collisionMaps[level].addFlagsForBlock(definition.scale, x, y, definition.interactive, rotation, 16799, definition.multiplier);
						}
					}
					if (slot == 3) {
						Camera.scene.clearDecoration(level, x, y);
						LocDefinition definition = FileBuffer.loadDefinition(id, (byte) 76);
						// ~flagState == -2 means flagState == 1.
						if (definition.visibleOnMinimap && ~definition.flagState == -2) {
							Renderable.collisionMaps[level].clearFlag(x, y, -3);
						}
					}
				}
				if (~newId <= -1) {
					int renderLevel = level;
					// Below level 3, with the 2 bit set in tileFlags[1][x][y], the object is
					// placed one level higher but still uses level's collision map: level 0 gives
					// render level 1.
					if (~renderLevel > -4 && (SceneFlags.tileFlags[1][x][y] & 2) == 2) {
						renderLevel++;
					}
					Display.spawnObject(Renderable.collisionMaps[level], renderLevel, x, Camera.scene, newId, y, level, (byte) -11, newRotation, newType);
				}
			}
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("se.Q(" + x + ',' + y + ',' + guard + ',' + slot + ',' + newRotation + ',' + newId + ',' + newType + ',' + level + ')'));
		}
	}

	/**
	 * Only ever sets interactive; a zero argument leaves it unchanged rather than clearing it.
	 */
	final void setInteractive(int i) {
		try {
			if (i != 0) {
				interactive = true;
			}
			setCallCount++;
		}
		catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "se.L(" + i + ')');
		}
	}

	/**
	 * -1 marks absent ids and selectors, and 128 means no scaling. The five childModels slots
	 * start null until opcodes 30 to 34 fill them.
	 */
	public ObjectDefinition() {
		mapIconId = -1;
		visibleFlag = true;
		defaultPalette = IsaacRandom.nullText;
		contrast = 32;
		scaleY = 128;
		ambientOffset = 0;
		scaleX = 128;
		heightOffset = 0;
		blockingFlag = true;
		ambientFlags = -1;
		childModels = new StringNode[5];
		ambientIndex = -1;
		heightScale = 1;
		rotationY = -1;
		lightingMode = -1;
		rotationZ = -1;
		shadowOffset = -1;
		varpId = -1;
		modelRotation = -1;
		varbitId = -1;
	}
}
