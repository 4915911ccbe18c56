/*
 * Holds shared static state for loading and drawing: labels, a small level table, sound and sprite
 * caches, and per-method call counters. Two methods walk the same delta-coded loc stream from a
 * ByteReader, in which a type id delta is followed by coordinate deltas, each with an attribute
 * byte. One method only checks that the types are ready, and the other places each loc into the
 * scene. Several methods read client.flowFlag once. When it is zero their loops run until the
 * terminating zero. When it is nonzero they stop after one step. Every RuntimeException is
 * rethrown through ErrorWrapper, tagged with a summary of the arguments.
 */
import java.awt.Component;
import java.awt.Graphics;

final class ResourceTables {

	/**
	 * Call counters; each counting method below adds one to its own field on entry.
	 */
	static int		scanCount;
	static int		containsCount;
	static StringNode	errorMessage;
	static int		checkCount;
	static int		allocCount;
	static int		updateCount;
	static int		pendingCount;
	static StringNode	overlayLabel;
	static int		modeValue;
	static SoundEffect[]	cacheSlots;
	static StringNode	currentLabel;
	static int		loadCount;
	static int		logCount;
	static int[]	levelTable;
	private static StringNode	offlineLabel;
	static boolean	enabled;
	static IndexedSprite[]	spriteCache;
	static int		validateCount;
	static int		decodeCount;
	static int		clearCount;

	static {
		// Holds 23 entries; resetAndRedraw(true) and clearCaches set it to null, so readers must
		// not assume it stays allocated.
		levelTable = new int[] {0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3};
		enabled = false;
		overlayLabel = TextFactory.create(79, "overlay_multiway");
		modeValue = 0;
		// All 50 slots start null.
		cacheSlots = new SoundEffect[50];
		errorMessage = TextFactory.create(117, "Unerwartete Antwort vom Anmelde)2Server)3");
		offlineLabel = TextFactory.create(63, "Offline");
		// currentLabel starts as the same object as offlineLabel; clearCaches nulls both
		// references.
		currentLabel = offlineLabel;
	}

	/* ---------------------------------------------------------
	 * Checks that every loc type referenced in the loc data is ready.
	 * Only the first placement of each type inside the scene bounds
	 * is checked; its remaining placements are skipped.
	 * Returns false if any checked type is not ready.
	 * ------------------------------------------------------- */
	static final boolean readTileFlags(int layerType, int sceneOffsetY, int sceneOffsetX,
			byte[] layerData) {
		int recurse = client.flowFlag;
		try {
			decodeCount++;
			int locTypeId = -1;
			boolean success = true;
			// Only layer type 22 is handled; any other type returns false without reading the
			// data.
			if(layerType != 22) {
				return false;
			}
			ByteReader packet = new ByteReader(layerData);
			do {
				// Type ids are delta-coded from -1, so deltas 5 then 3 give ids 4 then 7; a zero
				// delta ends the whole stream.
				int opcode = packet.readSmart(127);
				if(opcode == 0) {
					return success;
				}
				locTypeId += opcode;
				int packedCoord = 0;
				boolean skip = false;
				for(;;) {
					if(!skip) {
						opcode = packet.readSmart(127);
						if(opcode == 0) {
							break;
						}
						// Coordinates are delta-coded minus one so that zero can end each type's
						// list; deltas 1 then 66 give packed values 0 then 65, and tileY is the
						// low 6 bits (65 gives 1).
						packedCoord += opcode - 1;
						int tileX = (packedCoord & 0xfdd) >> 1702322406;
						int tileY = packedCoord & 0x3f;
						opcode = packet.readUnsignedByte(-1025) >> 1290464290;
						tileX += sceneOffsetX;
						tileY += sceneOffsetY;
						// Placements at 0 or 103 and beyond are ignored and do not count as the
						// type's first checked placement.
						if(tileX <= 0 || tileY <= 0 || tileX >= 103 || tileY >= 103) {
							continue;
						}
						LocDefinition tileType = FileBuffer.loadDefinition(locTypeId, (byte)76);
						// in low detail, type 22 placements with interactMode 0 that don't block are ignored
						if(opcode == 22 && DetailSettings.lowDetail && tileType.flagState == 0 && !tileType.needsRebuild) {
							if(recurse != 0) {
								break;
							}
							continue;
						}
						// Only this first in-bounds placement is checked; skip mode then just
						// drains the type's remaining coordinates.
						skip = true;
						// An unready type bumps BaseSprite.checkCount and clears success, but
						// reading goes on so that later types stay aligned in the stream.
						if(tileType.areModelsReady((byte)18)) {
							continue;
						}
						BaseSprite.checkCount++;
						success = false;
						if(recurse == 0) {
							continue;
						}
					}
					// consume the remaining placements of this loc type
					if(packet.readSmart(layerType ^ 0xffffff9f) == 0) {
						break;
					}
					packet.readUnsignedByte(-1025);
					if(recurse != 0) {
						break;
					}
				}
			} while(recurse == 0);
			// Reached only when flowFlag is nonzero, after a single pass.
			return success;
		} catch(RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "ab.A(" + layerType + ',' + sceneOffsetY + ','
					+ sceneOffsetX + ',' + (layerData != null ? "{...}" : "null") + ')');
		}
	}

	/* ---------------------------------------------------------
	 * Reads loc placements and adds each one inside the scene
	 * bounds to the scene. Tiles whose plane 1 flags have bit 2
	 * set use the plane map one level lower.
	 * ------------------------------------------------------- */
	static final void applyTileOverlays(Scene world, byte[] layerData, int unusedArg,
			int sceneOffsetX, int sceneOffsetY, CollisionMap[] overlaySceneList) {
		int recurse = client.flowFlag;
		try {
			updateCount++;
			ByteReader packet = new ByteReader(layerData);
			// The stream is read only when unusedArg is 0; otherwise the method does nothing after
			// building the reader.
			if(unusedArg == 0) {
				int locType = -1;
				for(;;) {
					int opcode = packet.readSmart(unusedArg ^ 0x7c);
					if(opcode == 0) {
						break;
					}
					locType += opcode;
					int packedCoord = 0;
					for(;;) {
						opcode = packet.readSmart(-41);
						if(opcode == 0) {
							break;
						}
						packedCoord += opcode - 1;
						// The packed coordinate holds plane, x and y fields; tileY is its low 6
						// bits.
						int plane = packedCoord >> -297082452;
						int tileX = (packedCoord & 0xfe8) >> -529293978;
						int tileY = packedCoord & 0x3f;
						opcode = packet.readUnsignedByte(unusedArg ^ -1025);
						// The attribute byte's low 2 bits are the shape (0 to 3), and its higher
						// bits give the rotation.
						int shape = opcode & 3;
						int rotation = opcode >> -760760638;
						tileX += sceneOffsetX;
						tileY += sceneOffsetY;
						if(tileX > 0 && tileY > 0 && tileX < 103 && tileY < 103) {
							int effectivePlane = plane;
							CollisionMap overlayScene = null;
							// Bit 2 in plane 1's flags drops the collision map one plane, so plane
							// 1 uses overlaySceneList[0], while plane 0 gives -1 and passes a null
							// map. The loc itself still goes to the unadjusted plane.
							if((SceneFlags.tileFlags[1][tileX][tileY] & 2) == 2) {
								effectivePlane--;
							}
							if(effectivePlane >= 0) {
								overlayScene = overlaySceneList[effectivePlane];
							}
							SceneLocRenderer.placeLoc(world, locType, tileX, tileY, plane, (byte)84, rotation, overlayScene, shape);
							if(recurse != 0) {
								break;
							}
						}
					}
					if(recurse != 0) {
						break;
					}
				}
			}
		} catch(RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "ab.J(" + (world != null ? "{...}" : "null") + ','
					+ (layerData != null ? "{...}" : "null") + ',' + unusedArg + ','
					+ sceneOffsetX + ',' + sceneOffsetY + ','
					+ (overlaySceneList != null ? "{...}" : "null") + ')');
		}
	}

	// Checks whether the label matches one of the listed names or the name of MapRenderer.localEntity.
	static final boolean containsLabel(boolean unusedArg, StringNode label) {
		// Compares the label case-insensitively against friendDisplayNames[0..lastAnim-1] in
		// order, then against the local entity's display name; a null label returns false at once.
		int checkBuddies = client.flowFlag;
		try {
			containsCount++;
			if(label == null) {
				return false;
			} else {
				int nameIdx = 0;
				boolean checkBound = true;
				// With unusedArg true and flowFlag nonzero, the first bound check is skipped, so
				// index 0 is compared even when the count is 0.
				if(unusedArg) {
					modeValue = 104;
					checkBound = checkBuddies == 0;
				}
				for(;;) {
					// Once every listed name fails, the local entity's name decides; with a count
					// of 0 only that name is compared.
					if(checkBound && NpcDefinition.lastAnim <= nameIdx) {
						if(label.equalsIgnoreCase(MapRenderer.localEntity.displayName, (byte)-38)) {
							return true;
						}
						return false;
					}
					checkBound = true;
					if(label.equalsIgnoreCase(IsaacRandom.friendDisplayNames[nameIdx], (byte)-38)) {
						return true;
					}
					nameIdx++;
				}
			}
		} catch(RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "ab.B(" + unusedArg + ',' + (label != null ? "{...}" : "null") + ')');
		}
	}

	// Creates the view through class "na", falling back to FallbackSprite if that fails.
	static final BaseSprite createView(Component component, byte mapContext, int usernameHash, int authSecondary) {
		try {
			// A mapContext of 86 or less returns null without creating a view or counting the
			// call.
			if(mapContext <= 86) {
				return null;
			}
			loadCount++;
			try {
				// Any Throwable from loading, instantiating or initialising this class falls back
				// to FallbackSprite, which receives -127 instead of -128.
				BaseSprite s = (BaseSprite) Class.forName("PixelImage").newInstance();
				s.initBuffer(usernameHash, -128, authSecondary, component);
				return s;
			} catch(Throwable thrown) {
				BaseSprite s = new FallbackSprite();
				s.initBuffer(usernameHash, -127, authSecondary, component);
				return s;
			}
		} catch(RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "ab.C(" + (component != null ? "{...}" : "null") + ','
					+ mapContext + ',' + usernameHash + ',' + authSecondary + ')');
		}
	}

	/* ---------------------------------------------------------
	 * Prepares and redraws the main layer and, if set, the
	 * overlay layer, then draws the frame buffer onto the
	 * canvas; falls back to repaint() if that fails.
	 * ------------------------------------------------------- */
	static final void resetAndRedraw(boolean unusedArg) {
		try {
			PendingQueue.advanceAnimations(NpcDefinition.lastSelected, 62);
			// ~id != 0 holds exactly when the id is not -1, so -1 means there is no overlay layer.
			if(~Archive.sidebarOverlayId != 0) {
				PendingQueue.advanceAnimations(Archive.sidebarOverlayId, 111);
			}
			clearCount++;
			BaseSprite.scrollStep = 0;
			Screen.frameBuffer.makeTarget(55);
			BaseSprite.drawState = CycleHelper.next(BaseSprite.drawState);
			if(unusedArg) {
				levelTable = null;
			}
			// The clip is reset so that no clip left by earlier drawing restricts the interface
			// layers.
			Raster2.resetClip();
			// Models of the interfaces are drawn into the whole frame buffer.
			Rasterizer3D.setViewportToClip(null);
			ObjectDefinition.placeObject(0, 765, 0, 56, 503, NpcDefinition.lastSelected, 0);
			if(~Archive.sidebarOverlayId != 0) {
				ObjectDefinition.placeObject(0, 765, 0, 110, 503, Archive.sidebarOverlayId, 0);
			}
			// An open menu draws only the frame. Otherwise every component and the overlay are
			// rendered, plus the frame when flowFlag is nonzero.
			if(MenuState.open) {
				FrameDrawer.drawFrame((byte)123);
			} else {
				UiComponent.renderAll(113);
				OverlayRenderer.draw(2088);
				if(client.flowFlag != 0) {
					FrameDrawer.drawFrame((byte)123);
				}
			}
			try {
				// Any Exception from getting graphics or painting the buffer falls back to
				// repaint(), leaving AWT to redraw later.
				Graphics g = PendingQueue.gameCanvas.getGraphics();
				Screen.frameBuffer.paintBuffer(0, 0, (byte)-12, g);
				return;
			} catch(Exception gfxException) {
				PendingQueue.gameCanvas.repaint();
				return;
			}
		} catch(RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "ab.F(" + unusedArg + ')');
		}
	}

	/* ---------------------------------------------------------
	 * checkVarConditions()
	 * Tests each comparison condition stored in a component.
	 * Type 2 requires value < target, 3 value > target,
	 * 4 value != target, any other type value == target.
	 * Returns false as soon as any condition fails, and also
	 * when the component has no conditions.
	 * ------------------------------------------------------- */
	static final boolean checkVarConditions(NpcDefinition component, byte difficulty) {
		int flag = client.flowFlag;
		try {
			validateCount++;
			// A component with no condition list fails outright.
			if(component.yOffsets == null) {
				return false;
			}
			if(difficulty != -59) {
				isSlotMatch(-19, -128, (byte)-6);
			}
			boolean checkBound = flag == 0;
			for(int i = 0;; i++) {
				// ~length >= ~i is the same as i >= length, so returning true means every
				// condition passed; a nonzero flowFlag skips the bound test on the first pass.
				if(checkBound && ~component.yOffsets.length >= ~i) {
					return true;
				}
				checkBound = true;
				// The target comes from xOffsets at the same index, so xOffsets must be at least
				// as long as yOffsets.
				int currentValue = Archive.conditionValue(false, component, i);
				int targetValue = component.xOffsets[i];
				// ~type != -3 means type != 2. Type 2 fails when value >= target, because ~value
				// <= ~target. Type 3 fails when value <= target, so value 5 with target 5 fails.
				if(~component.yOffsets[i] != -3) {
					if(~component.yOffsets[i] != -4) {
						if(component.yOffsets[i] != 4) {
							if(currentValue != targetValue) {
								return false;
							}
						} else {
							if(~currentValue == ~targetValue) {
								return false;
							}
						}
					} else {
						if(currentValue <= targetValue) {
							return false;
						}
					}
				} else {
					if(~currentValue <= ~targetValue) {
						return false;
					}
				}
			}
		} catch(RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "ab.I(" + (component != null ? "{...}" : "null") + ',' + difficulty + ')');
		}
	}

	/**
	 * Drops the references to the shared labels, tables and caches so that they can be collected;
	 * later readers must cope with null.
	 */
	public static void clearCaches(byte unusedArg) {
		try {
			overlayLabel = null;
			levelTable = null;
			spriteCache = null;
			int i = 28 / (unusedArg / 54);
			currentLabel = null;
			errorMessage = null;
			offlineLabel = null;
			cacheSlots = null;
		} catch(RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "ab.E(" + unusedArg + ')');
		}
	}

	// Checks whether slotIndex is the slot selected for the given group (0, 1, or 2/3).
	static final boolean isSlotMatch(int unusedArg, int slotIndex, byte difficulty) {
		try {
			checkCount++;
			// Group 0 compares against GameString.primarySlot, group 1 (~arg == -2) against
			// SlotState.secondarySlot, and groups 2 and 3 against PlayerState.tertiarySlot.
			if(unusedArg == 0 && ~GameString.primarySlot == ~slotIndex) {
				return true;
			} else {
				if(~unusedArg == -2 && ~SlotState.secondarySlot == ~slotIndex) {
					return true;
				}
				if((unusedArg == 2 || ~unusedArg == -4) && ~slotIndex == ~PlayerState.tertiarySlot) {
					return true;
				}
				int i = -72 % ((44 - difficulty) / 36);
				return false;
			}
		} catch(RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "ab.G(" + unusedArg + ',' + slotIndex + ',' + difficulty + ')');
		}
	}

	// Logarithmic scale: 868.59 * ln(level / 256), rounded.
	static final int logScale(int level, boolean unusedArg) {
		try {
			logCount++;
			if(unusedArg) {
				containsLabel(true, null);
			}
			// 0.00390625 is 1/256. Level 256 gives 0, and level 512 gives 602.06 + 0.5, truncated
			// to 602. Level 128 gives -601.56, truncated toward zero to -601. Level 0 gives
			// log(0), which is negative infinity, and the int cast turns that into
			// Integer.MIN_VALUE.
			return (int)(868.5889638065036 * Math.log(0.00390625 * (double)level) + 0.5D);
		} catch(RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "ab.D(" + level + ',' + unusedArg + ')');
		}
	}

	// Loads a sprite from the archive and decodes it; null if loading fails.
	static final IndexedSprite loadSprite(byte unusedArg, int packedSpriteRef, Archive archive, int index) {
		try {
			allocCount++;
			if(unusedArg != -47) {
				applyTileOverlays(null, null, 22, 121, -46, null);
			}
			// A failed archive load returns null; otherwise the sprite comes from
			// IntHashMap.buildSnapshot.
			if(!LoadHelper.load(packedSpriteRef, index, archive, unusedArg - 12357)) {
				return null;
			}
			return IntHashMap.buildSnapshot(260);
		} catch(RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "ab.H(" + unusedArg + ',' + packedSpriteRef + ','
					+ (archive != null ? "{...}" : "null") + ',' + index + ')');
		}
	}

	/**
	 * Every member shown is static, so instances carry no state.
	 */
	ResourceTables() {
	}

	/**
	 * The rune sprites drawn in the title screen flames.
	 */
	static IndexedSprite[] tertiaryAsset;
}
