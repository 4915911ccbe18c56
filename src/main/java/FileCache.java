/*
 * Stores and reads variable-length byte entries in a two-file disk cache, and also holds several
 * client interface routines. dataFile keeps a 6-byte record per entry number: a 24-bit byte
 * length, then a 24-bit first sector. indexFile keeps 520-byte sectors, each with an 8-byte header
 * (entry number, chunk index, next sector, fileId) followed by up to 512 data bytes. readBlock
 * follows a chain of these sectors, and writeBlockChecked calls writeSectors to overwrite the
 * existing chain, or to append a new chain if that fails. All three cache methods lock indexFile
 * and share the static scratch array Flag.buffer. The remaining static methods load interface art
 * once, route menu clicks, apply settings and blend colours, and each wraps a RuntimeException
 * through ErrorWrapper.
 */
import java.awt.Component;
import java.io.EOFException;
import java.io.IOException;

final class FileCache {
	static StringNode defaultLabel;
	/**
	 * Written as byte 7 of every sector header and compared on read; only values 0 to 255 can ever
	 * match.
	 */
	private int fileId;
	static int blendCalls;
	static int applyCalls;
	static int updateCalls;
	static int initCalls;
	static int writeCalls;
	static int readBlockCalls;
	static StringNode keyName;
	static int readCalls;
	/**
	 * Sector store of 520-byte units, and the lock that serialises every read and write of this
	 * cache.
	 */
	private FileBuffer indexFile;
	static StringNode mapbackArchiveName;

	/**
	 * Writes data as a sector chain for entry sectorCount, with startSector bytes, and updates
	 * that entry's 6-byte record. With newBlock true it reuses the entry's existing first sector
	 * and walks the old chain, checking each header. Once that chain ends it switches to
	 * appending. With newBlock false it starts at the end of indexFile. Returns false on any
	 * failed check or IOException, so the caller can try again in the other mode.
	 */
	private final boolean writeSectors(boolean retry, int sectorCount, byte[] data, boolean newBlock, int startSector) {
		int fb = client.flowFlag;
		try {
			readCalls++;
			synchronized (indexFile) {
				try {
					int specialVal;
					lookup: {
						if (!newBlock) {
							// The next free sector is the sector count rounded up: 5201 bytes
							// gives (5201+519)/520 = 11. An empty file gives 0, which is raised to
							// 1, so sector 0 never starts a chain.
							specialVal = (int) ((indexFile.getLength((byte) 63) + 519L) / 520L);
							if (specialVal != 0) {
								break lookup;
							}
							specialVal = 1;
							if (fb == 0) {
								break lookup;
							}
						}
						// The record for entry n needs 6*n+6 bytes; entry 10 needs 66.
						if (dataFile.getLength((byte) 123) < sectorCount * 6 - -6) {
							return false;
						}
						dataFile.seek((byte) -121, sectorCount * 6);
						dataFile.read((byte) -100, 6, Flag.buffer, 0);
						// Java takes shift counts mod 32, so these shifts are 16 and 8: the first
						// sector is the big-endian 24-bit value of bytes 3 to 5.
						specialVal = (0xff0000 & Flag.buffer[3] << -2062297200) + ((Flag.buffer[4] << -1715890040 & 0xff00) + (0xff & Flag.buffer[5]));
						// Rejects a start sector of 0 or below, and one past the number of whole
						// sectors in indexFile.
						if (~specialVal >= -1 || ~(indexFile.getLength((byte) 102) / 520L) > ~(long) specialVal) {
							return false;
						}
					}
					// Record layout: bytes 0 to 2 hold the byte length and bytes 3 to 5 the first
					// sector; the shifts reduce to 16 and 8.
					Flag.buffer[0] = (byte) (startSector >> 665624400);
					Flag.buffer[1] = (byte) (startSector >> 2099542408);
					Flag.buffer[2] = (byte) startSector;
					Flag.buffer[3] = (byte) (specialVal >> -1507026864);
					// writeBlockChecked always passes true, so from there the record is completed
					// and written.
					if (!retry) {
						return false;
					}
					Flag.buffer[4] = (byte) (specialVal >> 1450905704);
					Flag.buffer[5] = (byte) specialVal;
					// The record is written before any sector data, once its start sector is
					// known.
					dataFile.seek((byte) -92, 6 * sectorCount);
					dataFile.write(6, -1, 0, Flag.buffer);
					// s0 counts data bytes written so far; s1 is the chunk index stored in each
					// header.
					int s0 = 0;
					int s1 = 0;
					// avec client.flowFlag non nul, le premier passage se fait sans test
					boolean skipCheck = fb != 0;
					while (skipCheck || s0 < startSector) {
						skipCheck = false;
						int ptrBlock = 0;
						// When overwriting, the old header must name this entry, this chunk index
						// and fileId. Its next-sector field (bytes 4 to 6) says where the
						// following chunk goes.
						if (newBlock) {
							indexFile.seek((byte) -128, specialVal * 520);
							try {
								indexFile.read((byte) -98, 8, Flag.buffer, 0);
							} catch (EOFException e) {
								if (fb == 0) {
									return true;
								}
							}
							int oldSector = (0xff & Flag.buffer[1]) + ((0xff & Flag.buffer[0]) << -1329729464);
							ptrBlock = ((0xff & Flag.buffer[5]) << 1091981832) + ((Flag.buffer[4] & 0xff) << -1163125104) + (Flag.buffer[6] & 0xff);
							int newSector = (0xff & Flag.buffer[3]) + (Flag.buffer[2] << -1821245528 & 0xff00);
							int newSectorCount = 0xff & Flag.buffer[7];
							if (sectorCount != oldSector || ~newSector != ~s1 || ~fileId != ~newSectorCount) {
								return false;
							}
							// A next pointer below 0 or past the end of indexFile fails the
							// overwrite, so the caller falls back to appending.
							if (~ptrBlock > -1 || ptrBlock > indexFile.getLength((byte) 122) / 520L) {
								return false;
							}
						}
						// A zero pointer ends the old chain, or there was none, so checking stops
						// and a sector is taken at the end of the file. If the sector being
						// written is itself the last one, the computed next sector equals it and
						// is skipped: with 5200 bytes, writing sector 10 gives next 11.
						if (~ptrBlock == -1) {
							newBlock = false;
							ptrBlock = (int) ((indexFile.getLength((byte) 100) - -519L) / 520L);
							if (~ptrBlock == -1) {
								ptrBlock++;
							}
							if (specialVal == ptrBlock) {
								ptrBlock++;
							}
						}
						Flag.buffer[0] = (byte) (sectorCount >> -382772024);
						Flag.buffer[1] = (byte) sectorCount;
						Flag.buffer[2] = (byte) (s1 >> -2096079896);
						Flag.buffer[3] = (byte) s1;
						// The last chunk stores next sector 0 to mark the chain end. For example,
						// 1200 bytes go out as 512, 512 and 176 over three sectors, and only the
						// third header holds 0.
						if (startSector + -s0 <= 512) {
							ptrBlock = 0;
						}
						s1++;
						Flag.buffer[4] = (byte) (ptrBlock >> -590105552);
						Flag.buffer[5] = (byte) (ptrBlock >> 1738310216);
						Flag.buffer[6] = (byte) ptrBlock;
						Flag.buffer[7] = (byte) fileId;
						int remaining = startSector + -s0;
						// The header is written at the sector start, and the data follows straight
						// after it, so each sector holds 8 plus at most 512 bytes.
						indexFile.seek((byte) -99, specialVal * 520);
						indexFile.write(8, -1, 0, Flag.buffer);
						// The pointer just written becomes the sector for the next chunk.
						specialVal = ptrBlock;
						if (~remaining < -513) {
							remaining = 512;
						}
						indexFile.write(remaining, -1, s0, data);
						s0 += remaining;
					}
					return true;
				} catch (IOException e) {
					return false;
				}
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "ic.E(" + retry + ',' + sectorCount + ',' + (data != null ? "{...}" : "null") + ',' + newBlock + ','
					+ startSector + ')');
		}
	}

	/**
	 * Draws message-area text chosen by def.size and reports whether that code was handled. Codes
	 * 1–200 and 701–900 draw a friend display name, 401–500 draw def.minimapIcon, and any other
	 * code returns false. Any b other than -52 returns true without drawing.
	 */
	static final boolean sendActionOption(byte b, NpcDefinition def) {
		int fb = client.flowFlag;
		try {
			if (b != -52) {
				return true;
			}
			int actionID = def.size;
			checkCalls++;
			if (actionID >= 1 && actionID <= 200 || actionID >= 701 && ~actionID >= -901) {
				ChatPanel.messageCount++;
				MessageLog.newMessages++;
				// Maps codes to name indexes: 1–100 to 0–99, 101–200 to 0–99, 701–800 minus 601 to
				// 100–199, and 801–900 minus 701 to 100–199. So 750 and 850 both give 149.
				int param = actionID;
				if (actionID < 801) {
					if (param < 701) {
						if (param < 101) {
							param--;
							if (fb == 0) {
								// With b = -52, b ^ 0x7863 is -30801, the same last argument as
								// the second call. The name is drawn with messageFont at 30 and
								// with activeText at 42.
								Drawing.drawMenuEntry(0, 0, Cache.concat(new StringNode[]{Hud.messagePrefix, IsaacRandom.friendDisplayNames[param]}, true), LinkedListHolder.messageFont, 0, 30, b ^ 0x7863);
								Drawing.drawMenuEntry(0, 0, Cache.concat(new StringNode[]{Hud.messagePrefix, IsaacRandom.friendDisplayNames[param]}, true), LocDefinition.activeText, 0, 42, -30801);
								return true;
							}
						}
						param -= 101;
						if (fb == 0) {
							Drawing.drawMenuEntry(0, 0, Cache.concat(new StringNode[]{Hud.messagePrefix, IsaacRandom.friendDisplayNames[param]}, true), LinkedListHolder.messageFont, 0, 30, b ^ 0x7863);
							Drawing.drawMenuEntry(0, 0, Cache.concat(new StringNode[]{Hud.messagePrefix, IsaacRandom.friendDisplayNames[param]}, true), LocDefinition.activeText, 0, 42, -30801);
							return true;
						}
					}
					param -= 601;
					if (fb != 0) {
						param -= 701;
					}
				} else {
					param -= 701;
				}
				Drawing.drawMenuEntry(0, 0, Cache.concat(new StringNode[]{Hud.messagePrefix, IsaacRandom.friendDisplayNames[param]}, true), LinkedListHolder.messageFont, 0, 30, b ^ 0x7863);
				Drawing.drawMenuEntry(0, 0, Cache.concat(new StringNode[]{Hud.messagePrefix, IsaacRandom.friendDisplayNames[param]}, true), LocDefinition.activeText, 0, 42, -30801);
				return true;
			}
			if (actionID >= 401 && ~actionID >= -501) {
				TradeLog.requestCount++;
				// -52 - 30749 is again -30801.
				Drawing.drawMenuEntry(0, 0, Cache.concat(new StringNode[]{Hud.messagePrefix, def.minimapIcon}, true), LinkedListHolder.messageFont, 0, 10, b - 30749);
				return true;
			}
			return false;

		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "ic.G(" + b + ',' + (def != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Loads interface images and sprites from privateArchive, guarded by client.resourcesLoaded.
	 * It creates views on container and draws each image right after its view is created. It then
	 * makes flipped copies and derives per-row pixel bounds from mapBackImage for the compass and
	 * the minimap. The flag is set only at the end, so if a load throws, a later call repeats all
	 * of the work.
	 */
	static final void loadResources(boolean bl, Component container, Archive privateArchive) {
		int fb = client.flowFlag;
		try {
			initCalls++;
			if (client.resourcesLoaded) {
				return;
			}
			SidebarArt.inventoryBackground = Flag.loadImage(privateArchive, (byte) -114, ClientStateHandler.loadingScrollLabel, GameState.mediaIndex);
			ScreenState.chatBackImage = Flag.loadImage(privateArchive, (byte) -114, RegionData.chatBackName, GameState.mediaIndex);
			MapView.mapBackImage = Flag.loadImage(privateArchive, (byte) -114, mapbackArchiveName, GameState.mediaIndex);
			Sprites.baseImage = Flag.loadImage(privateArchive, (byte) -114, GameState.gameStateKey, GameState.mediaIndex);
			Overlays.baseImage = Flag.loadImage(privateArchive, (byte) -114, NameTable.baseName, GameState.mediaIndex);
			TextureLoader.baseImage = Flag.loadImage(privateArchive, (byte) -114, MapFlags.baseName, GameState.mediaIndex);
			ChatViews.chatAreaView = ResourceTables.createView(container, (byte) 125, 96, 479);
			ScreenState.chatBackImage.drawClipped(0, 0);
			MapView.minimapView = ResourceTables.createView(container, (byte) 115, 156, 172);
			Raster2.clearPixels();
			MapView.mapBackImage.drawClipped(0, 0);
			Panels.sidebarView = ResourceTables.createView(container, (byte) 126, 261, 190);
			SidebarArt.inventoryBackground.drawClipped(0, 0);
			MenuArea.gameView = ResourceTables.createView(container, (byte) 121, 334, 512);
			Raster2.clearPixels();
			TextFactory.stripView = ResourceTables.createView(container, (byte) 112, 50, 496);
			Layout.bottomTabArea = ResourceTables.createView(container, (byte) 89, 37, 269);
			SidebarState.topTabArea = ResourceTables.createView(container, (byte) 120, 45, 249);
			// bl is passed only to the first and fourth sprite loads; the others pass true. Each
			// border view is sized from its sprite's height and width.
			Sprite xx = Locations.loadSprite(privateArchive, Layout.borderName, bl, GameState.mediaIndex);
			TitleScreen.borderView = ResourceTables.createView(container, (byte) '`', xx.height, xx.width);
			xx.drawOpaque(0, 0);
			xx = Locations.loadSprite(privateArchive, FrameNames.borderName, true, GameState.mediaIndex);
			InputHandler.borderView = ResourceTables.createView(container, (byte) 120, xx.height, xx.width);
			xx.drawOpaque(0, 0);
			xx = Locations.loadSprite(privateArchive, TitleScreen.backRightImage, true, GameState.mediaIndex);
			Frames.borderView = ResourceTables.createView(container, (byte) 105, xx.height, xx.width);
			xx.drawOpaque(0, 0);
			xx = Locations.loadSprite(privateArchive, ModelDefinition.backRight2, bl, GameState.mediaIndex);
			Trajectory.borderView = ResourceTables.createView(container, (byte) 109, xx.height, xx.width);
			xx.drawOpaque(0, 0);
			xx = Locations.loadSprite(privateArchive, Layer.borderName, true, GameState.mediaIndex);
			MenuContext.borderView = ResourceTables.createView(container, (byte) 105, xx.height, xx.width);
			xx.drawOpaque(0, 0);
			xx = Locations.loadSprite(privateArchive, Interpolator.borderName, true, GameState.mediaIndex);
			GameState.borderView = ResourceTables.createView(container, (byte) 98, xx.height, xx.width);
			xx.drawOpaque(0, 0);
			xx = Locations.loadSprite(privateArchive, LinkedListHolder.borderName, true, GameState.mediaIndex);
			Panes.borderView = ResourceTables.createView(container, (byte) 88, xx.height, xx.width);
			xx.drawOpaque(0, 0);
			xx = Locations.loadSprite(privateArchive, AnimationLoader.borderName, true, GameState.mediaIndex);
			RegionData.borderView = ResourceTables.createView(container, (byte) '\u0063', xx.height, xx.width);
			xx.drawOpaque(0, 0);
			xx = Locations.loadSprite(privateArchive, MinimapState.borderName, true, GameState.mediaIndex);
			FileBuffer.cacheManager = ResourceTables.createView(container, (byte) 122, xx.height, xx.width);
			xx.drawOpaque(0, 0);
			GameState.baseImage = Flag.loadImage(privateArchive, (byte) -114, Buffer.bufferKey, GameState.mediaIndex);
			InputBuffer.redstoneImage = Flag.loadImage(privateArchive, (byte) -114, redstoneArchiveName, GameState.mediaIndex);
			Stones.stoneImage = Flag.loadImage(privateArchive, (byte) -114, StringNode.redstone3Name, GameState.mediaIndex);
			// Builds horizontal, vertical and both-axis flips; flipping both axes equals a
			// 180-degree turn.
			SceneRenderer.sidebarTag = GameState.baseImage.copy();
			SceneRenderer.sidebarTag.flipHorizontal();
			CameraState.redstoneCopy = InputBuffer.redstoneImage.copy();
			CameraState.redstoneCopy.flipHorizontal();
			SceneRenderer.interfaceTag = GameState.baseImage.copy();
			SceneRenderer.interfaceTag.flipVertical();
			Overlays.flippedCopy = InputBuffer.redstoneImage.copy();
			Overlays.flippedCopy.flipVertical();
			MapView.flippedStone = Stones.stoneImage.copy();
			MapView.flippedStone.flipVertical();
			Config.rotatedCopy = GameState.baseImage.copy();
			Config.rotatedCopy.flipHorizontal();
			Config.rotatedCopy.flipVertical();
			Locations.rotatedCopy = InputBuffer.redstoneImage.copy();
			Locations.rotatedCopy.flipHorizontal();
			Locations.rotatedCopy.flipVertical();
			SideIcons.tabIcons = Input.loadAsset(GameState.mediaIndex, ByteReader.sideIconsText, privateArchive, -26288);
			// 33 compass rows; 151 minimap rows cover image rows 5 to 155.
			CollisionMap.sectionBuffer = new int[33];
			ChatLayout.compassRowWidth = new int[33];
			InputBuffer.minimapRowWidth = new int[151];
			MapState.minimapRowStart = new int[151];
			// bornes des pixels vides de chaque ligne de l'image mapback
			for (int startX = 0; startX < 33; startX++) {
				// Index y + width*startX makes startX the row and y the column, over columns 0 to
				// 33. The loop stores the first zero column and the length of that zero run. A row
				// with no zero keeps 999 and a width of -999. For example, zeros in columns 3 to
				// 10 with column 11 set give start 3 and width 8.
				int endX = 999;
				int totalX = 0;
				for (int y = 0; y < 34; y++) {
					if (MapView.mapBackImage.pixels[y + MapView.mapBackImage.width * startX] == 0) {
						if (endX != 999) {
							continue;
						}
						endX = y;
						if (fb == 0) {
							continue;
						}
					}
					if (endX != 999) {
						totalX = y;
						if (fb == 0) {
							break;
						}
					}
				}
				CollisionMap.sectionBuffer[startX] = endX;
				ChatLayout.compassRowWidth[startX] = -endX + totalX;
			}

			// Over rows 5 to 155 and columns 25 to 171, a column is open when its pixel is 0 and
			// it lies outside the 34x34 top-left corner, which counts as blocked. The loop stores
			// the first open column relative to 25 and the run width, indexed from row 5. For
			// example, row 80 open from column 40 with column 121 blocked gives
			// minimapRowStart[75] = 15 and width 81.
			for (int ix = 5; ix < 156; ix++) {
				int fixedX = 999;
				int focusedX = 0;
				for (int jx = 25; jx < 172; jx++) {
					if (~MapView.mapBackImage.pixels[ix * MapView.mapBackImage.width + jx] != -1 || jx <= 34 && ix <= 34) {
						// ~fixedX == -1000 means fixedX == 999, so no open column has been found
						// yet.
						if (~fixedX == -1000) {
							continue;
						}
						focusedX = jx;
						if (fb == 0) {
							break;
						}
					}
					if (~fixedX == -1000) {
						fixedX = jx;
					}
				}
				MapState.minimapRowStart[-5 + ix] = -25 + fixedX;
				InputBuffer.minimapRowWidth[-5 + ix] = focusedX - fixedX;
			}
			client.resourcesLoaded = true;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					"ic.J(" + bl + ',' + (container != null ? "{...}" : "null") + ',' + (privateArchive != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Routes a click to the right-click menu. It returns early when noInlining is below 71, when
	 * IntHashMap.textIndex is nonzero (a drag set below) or when a dialog is active. With the menu
	 * open, a click mode other than 1 closes the menu if the pointer leaves it, and mode 1 picks
	 * the entry under the click. With the menu closed, mode 1 starts a drag, opens the menu or
	 * runs the top entry, and mode 2 opens the menu.
	 */
	static final void handleMouseMenu(int noInlining) {
		int pfe = client.flowFlag;
		try {
			if (noInlining < 71) {
				return;
			}
			updateCalls++;
			if (IntHashMap.textIndex != 0) {
				return;
			}
			if (Display.activeDialog != null) {
				return;
			}
			int menuState = GameState.clickMode;
			// In layoutMode 1, clicks inside x 516–765 and y 160–205 are dropped by forcing mode
			// 0.
			if (CameraState.layoutMode == 1 && ~ClientUtil.clickX <= -517 && EntityRegistry.clickY >= 160 && ~ClientUtil.clickX >= -766 && EntityRegistry.clickY <= 205) {
				menuState = 0;
			}
			if (MenuState.open) {
				if (~menuState != -2) {
					int x1 = EntityRegistry.mouseY;
					int y1 = TextFactory.mouseX;
					// Converts to area-local coordinates: area 0 subtracts 4 and 4, area 1
					// subtracts 205 and 553, area 2 subtracts 357 and 17. mouseY goes into x1,
					// compared with menuY, and mouseX into y1, compared with menuX.
					if (MenuContext.menuArea == 0) {
						x1 -= 4;
						y1 -= 4;
					}
					if (~MenuContext.menuArea == -2) {
						x1 -= 205;
						y1 -= 553;
					}
					if (~MenuContext.menuArea == -3) {
						y1 -= 17;
						x1 -= 357;
					}
					// The menu closes once the pointer is more than 10 pixels outside its box;
					// area 2 then redraws chat and area 1 redraws the sidebar.
					if (-10 + TextureLoader.menuX > y1 || ~y1 < ~(TextureLoader.menuX + TitleScreen.menuWidth + 10) || ~x1 > ~(-10 + PendingQueue.menuY)
							|| ~x1 < ~(10 + PendingQueue.menuY - -MenuArea.menuHeight)) {
						MenuState.open = false;
						if (MenuContext.menuArea == 2) {
							InputState.redrawChat = true;
						}
						if (~MenuContext.menuArea == -2) {
							Flags.redrawSidebar = true;
						}
					}
				}
				if (~menuState == -2) {
					int p1 = PendingQueue.menuY;
					int p2 = TextureLoader.menuX;
					int p3 = TitleScreen.menuWidth;
					int p4 = ClientUtil.clickX;
					int p5 = EntityRegistry.clickY;
					if (MenuContext.menuArea == 0) {
						p5 -= 4;
						p4 -= 4;
					}
					if (~MenuContext.menuArea == -2) {
						p5 -= 205;
						p4 -= 553;
					}
					int p6 = -1;
					if (MenuContext.menuArea == 2) {
						p5 -= 357;
						p4 -= 17;
					}
					// avec client.flowFlag non nul, le premier passage se fait sans test
					boolean skipCheck = pfe != 0;
					for (int p8 = 0; skipCheck || ~Drawing.menuSize < ~p8; p8++) {
						skipCheck = false;
						// Rows are 15 pixels tall with the highest index at the top, and a hit
						// needs click y strictly between p9-13 and p9+3 and x strictly inside the
						// menu. With menuY 100 and three entries, entry 2 has p9 = 131 (y 119–133)
						// and entry 0 has p9 = 161.
						int p9 = 31 + p1 + 15 * (-p8 + (-1 + Drawing.menuSize));
						if (p2 < p4 && ~(p2 + p3) < ~p4 && ~(-13 + p9) > ~p5 && ~(3 + p9) < ~p5) {
							p6 = p8;
						}
					}
					// A hit was found; its index is passed with opcode 170.
					if (~p6 != ~-1) {
						IsaacRandom.processOpcode(170, p6);
					}
					if (MenuContext.menuArea == 1) {
						Flags.redrawSidebar = true;
					}
					MenuState.open = false;
					if (~MenuContext.menuArea == -3) {
						InputState.redrawChat = true;
					}
					return;
				}
				return;
			}
			if (~menuState == -2 && Drawing.menuSize > 0) {
				// Top-entry types 8, 11, 15, 24, 26, 27, 34, 35, 40, 41, 43 and 1006 can start a
				// drag when the looked-up definition isSolid or hasOverlay.
				int i3 = ActionTable.types[-1 + Drawing.menuSize];
				if (i3 == 24 || i3 == 15 || i3 == 40 || ~i3 == -12 || ~i3 == -35 || i3 == 26 || i3 == 27 || ~i3 == -9 || i3 == 35 || ~i3 == -44 || i3 == 41 || ~i3 == -1007) {
					int i4 = MenuParams.secondParams[Drawing.menuSize - 1];
					int i5 = SceneLocRenderer.indexBuffer[Drawing.menuSize - 1];
					NpcDefinition def = EntityRegistry.lookup((byte) -38, i4);
					if (def.isSolid || def.hasOverlay) {
						client.dragCycles = 0;
						BaseBuffer.selectedIndex = i5;
						Camera.cameraScrollX = EntityRegistry.clickY;
						// textIndex is 2 by default. It becomes 1 when the upper 16 bits of i4
						// equal openSidebarId, and 3 when they equal lastSlotState, the later test
						// winning. While it is nonzero, this method returns at the top.
						IntHashMap.textIndex = 2;
						DragFlags.moved = false;
						if (~(i4 >> 61886384) == ~Interfaces.openSidebarId) {
							IntHashMap.textIndex = 1;
						}
						DragSource.widgetId = i4;
						ItemDrag.startX = ClientUtil.clickX;
						if (~(i4 >> 1477825008) == ~MembershipPanel.lastSlotState) {
							IntHashMap.textIndex = 3;
						}
						return;
					}
				}
			}
			// With mouseButtonMode 1 (set by applySetting type 5), or a marked top entry, and more
			// than two entries, the click opens the menu instead of acting.
			if (~menuState == -2 && (~Buffer.mouseButtonMode == -2 || NpcDefinition.isMarkedSlot(24, Drawing.menuSize - 1)) && ~Drawing.menuSize < -3) {
				menuState = 2;
			}
			// Otherwise the top entry runs directly.
			if (~menuState == -2 && Drawing.menuSize > 0) {
				IsaacRandom.processOpcode(170, -1 + Drawing.menuSize);
			}
			if (menuState == 2 && ~Drawing.menuSize < -1) {
				Locations.showMenu((byte) 17);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "ic.H(" + noInlining + ')');
		}
	}

	/**
	 * Sets these static labels, names and queues to null. The static initializer does not run
	 * again, so later reads of them see null. Aliased fields share one object, so both names of an
	 * alias are cleared here.
	 */
	public static void clearState(boolean force) {
		try {
			failedLabel = null;
			chatLabel = null;
			messageToLabel = null;
			connectionLostLabel = null;
			keyName = null;
			lostLabel = null;
			chooseOptionLabel = null;
			if (force == true) {
				failedLabel = null;
			}
			privateChatLabel = null;
			optionLabel = null;
			mapbackArchiveName = null;
			unknownLabel = null;
			deletePromptText = null;
			pendingQueue = null;
			deletePromptLabel = null;
			cacheBuffer = null;
			defaultLabel = null;
			newUserLabel = null;
			redstoneArchiveName = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "ic.C(" + force + ')');
		}
	}

	static StringNode redstoneArchiveName;

	/**
	 * Lit le fichier sectorPtr dans le cache, de taille au plus maxSectorCount octets
	 *
	 * @param sectorPtr le numéro du fichier (voir l'index du cache)
	 * @param reserved  param doit être = -5989 pour lire le fichier
	 * @return renvoie les données du fichier ou null si une erreur est survenue
	 */
	final byte[] readBlock(int sectorPtr, int reserved) {
		int cachefb = client.flowFlag;
		try {
			readBlockCalls++;
			// Uses the same lock as writes, so seeks and the shared Flag.buffer are never
			// interleaved with writeSectors.
			synchronized (indexFile) {
				if (reserved == -5989) {
					try {
						// The 6-byte record must lie fully inside dataFile, which needs
						// 6*sectorPtr+6 bytes.
						if (~(long) (6 + 6 * sectorPtr) < ~dataFile.getLength((byte) 87)) {
							return null;
						}
						dataFile.seek((byte) -128, 6 * sectorPtr);
						dataFile.read((byte) -100, 6, Flag.buffer, 0);
						// Bytes 0 to 2 hold the byte length and bytes 3 to 5 the first sector; the
						// shifts reduce to 16 and 8.
						int blockTag = (Flag.buffer[0] << -154239824 & 0xff0000) - -((Flag.buffer[1] & 0xff) << -1154916376) - -(0xff & Flag.buffer[2]);
						int blockSector = (0xff & Flag.buffer[5]) + ((0xff & Flag.buffer[3]) << 364146832) + (Flag.buffer[4] << 1691789224 & 0xff00);
						if (~blockTag > -1 || maxSectorCount < blockTag) {
							return null;
						}
						// Sector 0 is never a valid start, matching writeSectors, which never
						// allocates it.
						if (blockSector <= 0 || ~(long) blockSector < ~(indexFile.getLength((byte) 118) / 520L)) {
							return null;
						}
						byte[] out = new byte[blockTag];
						int i = 0;
						int part = 0;
						// avec client.flowFlag non nul, le premier passage se fait sans test
						boolean skipCheck = cachefb != 0;
						while (skipCheck || ~blockTag < ~i) {
							skipCheck = false;
							// The chain ended, with next sector 0, before all bytes were read.
							if (~blockSector == -1) {
								return null;
							}
							int chunkSize = blockTag - i;
							indexFile.seek((byte) -92, 520 * blockSector);
							if (~chunkSize < -513) {
								chunkSize = 512;
							}
							// Reads the 8-byte header and a chunk of min(remaining, 512) bytes.
							indexFile.read((byte) -51, chunkSize - -8, Flag.buffer, 0);
							int sector = ((0xff & Flag.buffer[0]) << 268752264) - -(Flag.buffer[1] & 0xff);
							int chunkIndex = (0xff & Flag.buffer[3]) + ((Flag.buffer[2] & 0xff) << 2079171816);
							int nextSector = ((Flag.buffer[4] & 0xff) << 637565360) - (-((Flag.buffer[5] & 0xff) << -1798961272) + -(0xff & Flag.buffer[6]));
							int fileid = Flag.buffer[7] & 0xff;
							// Entry number, chunk index and fileId must all match the header, or
							// the chain belongs to another file.
							if (~sectorPtr != ~sector || ~part != ~chunkIndex || fileId != fileid) {
								return null;
							}
							if (nextSector < 0 || ~(long) nextSector < ~(indexFile.getLength((byte) 118) / 520L)) {
								return null;
							}
							boolean copyFirst = cachefb != 0;
							for (int offset = 0; copyFirst || offset < chunkSize; offset++) {
								copyFirst = false;
								out[i++] = Flag.buffer[8 + offset];
							}

							// A 1200-byte entry reads 512, 512 and 176 bytes from three sectors;
							// the loop ends before the final zero pointer is followed.
							blockSector = nextSector;
							part++;
						}

						return out;

					} catch (IOException e) {
						return null;
					}
				}
				// Any reserved value other than -5989 returns null.
				return null;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "ic.D(" + sectorPtr + ',' + reserved + ')');
		}
	}

	static int loadCalls;
	private static StringNode deletePromptText;
	static StringNode lostLabel;

	/**
	 * sectorCount is the byte length and fragCount the entry number; they reach writeSectors as
	 * startSector and sectorCount. Throws IllegalArgumentException for a length below 0 or above
	 * maxSectorCount.
	 */
	final boolean writeBlockChecked(int sectorCount, byte b, int fragCount, byte[] data) {
		try {
			writeCalls++;
			synchronized (indexFile) {
				if (~sectorCount > -1 || !(sectorCount <= maxSectorCount)) {
					throw new IllegalArgumentException();
				}
				// b of -96 or above returns true without writing.
				if (b < -96) {
					// Overwrites the old chain first. If the record is missing, a header
					// mismatches or a pointer is bad, it appends a fresh chain at the end of
					// indexFile, and the old sectors are no longer referenced.
					boolean success = writeSectors(true, fragCount, data, true, sectorCount);
					if (success == false) {
						success = writeSectors(true, fragCount, data, false, sectorCount);
					}
					return success;
				}
				return true;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					"ic.K(" + sectorCount + ',' + b + ',' + fragCount + ',' + (data != null ? "{...}" : "null") + ')');
		}
	}

	static int sizeLimit;

	/**
	 * Holds the 6-byte per-entry records: the byte length and the first sector in indexFile.
	 */
	private FileBuffer dataFile;

	static final void clearQueues(byte b) {
		try {
			// The primary queue is always drained; the secondary queue only when b is below -15.
			Hud.primaryQueue.drainQueue(-1);
			if (b < -15) {
				Widgets.secondaryQueue.drainQueue(-1);
				resetCalls++;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "ic.A(" + b + ')');
		}
	}

	static int toStringCalls;
	static int spareCounter;
	static int checkCalls;

	static StringNode chatLabel;

	static StringNode messageToLabel;

	static StringNode unknownLabel;

	/**
	 * Reads a string: readSmart gives the length, and minLength works as an upper bound, so the
	 * smaller of the two is used. decodeBytes fills the array from the buffer, and position
	 * advances by the count it returns. Any exception returns BaseSprite.emptyText.
	 */
	static final StringNode readFileBuffer(ByteReader bytebuffer, byte b, int minLength) {
		try {
			loadCalls++;
			try {
				// lève ArithmeticException pour une valeur de b invalide
				@SuppressWarnings("unused")
				int check = -28 / ((31 - b) / 60);
				StringNode stringNode = new StringNode();
				stringNode.length = bytebuffer.readSmart(-90);
				if (~minLength > ~stringNode.length) {
					stringNode.length = minLength;
				}
				stringNode.bytes = new byte[stringNode.length];
				bytebuffer.position += ModelDefinition.cacheTable.decodeBytes(0, 1, stringNode.bytes, stringNode.length, bytebuffer.buffer, bytebuffer.position);
				return stringNode;
			} catch (Exception exception) {
				return BaseSprite.emptyText;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					"ic.F(" + (bytebuffer != null ? "{...}" : "null") + ',' + b + ',' + minLength + ')');
		}
	}

	static StringNode failedLabel;

	private static StringNode privateChatLabel;

	private static StringNode connectionLostLabel;

	static int resetCalls;
	private static StringNode newUserLabel;
	/**
	 * Upper bound on an entry's byte length; the constructor replaces 65000.
	 */
	private int maxSectorCount = 65000;
	static StringNode optionLabel;

	static int pendingCount84;
	static StringNode deletePromptLabel;
	static PendingQueue pendingQueue;

	/**
	 * Blends per channel as (src*(256-alpha) + dst*alpha) >> 8, so alpha weights dst. The check
	 * throws ArithmeticException for b from -11 to 65; it is not caught here and is rethrown
	 * wrapped.
	 */
	static final int blendColor(byte b, int src, int dst, int alpha) {
		try {
			blendCalls++;
			int inv = -alpha + 256;
			// lève ArithmeticException pour une valeur de b invalide
			@SuppressWarnings("unused")
			int check = 14 / ((b - 27) / 39);
			// Green is computed alone, while red and blue are multiplied together in one int, with
			// the masks keeping each channel's product separate. The final shift reduces to 8. For
			// example, src 0x000000, dst 0xFF0000 and alpha 128 give red (0xFF*128)>>8 = 0x7F, so
			// 0x7F0000.
			return (0xff0000 & (dst & 0xff00) * alpha + inv * (0xff00 & src)) + (~0xff00ff & inv * (0xff00ff & src) - -((dst & 0xff00ff) * alpha)) >> 972530056;

		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "ic.I(" + b + ',' + src + ',' + dst + ',' + alpha + ')');
		}
	}

	static PendingQueue cacheBuffer;

	/**
	 * Applies Ticker.clientVarps[index] according to the setting's type. Type 0 does nothing, and types
	 * not listed are ignored.
	 */
	static final void applySetting(int i, int index) {
		int applysettingfb = client.flowFlag;

		try {
			AnimationLoader.prepare((byte) 99);
			// The setting type comes from cached entry 23 for this index, and the value from
			// Ticker.clientVarps.
			int type = ClientStateHandler.loadCachedEntry(23, index).selectedOption;
			if (i < 110) {
				cacheBuffer = null;
			}
			applyCalls++;
			if (~type == -1) {
				return;
			}
			int value = Ticker.clientVarps[index];
			// Values 1 to 4 set brightness to 0.9, 0.8, 0.7 or 0.6 on Rasterizer3D and on its
			// textureProvider cast to ActorManager. Any value still invalidates the menu state and
			// sets running.
			if (type == 1) {
				if (~value == -2) {
					Rasterizer3D.setBrightness(0.9);
					ActorManager textureSource = (ActorManager) Rasterizer3D.textureProvider;
					textureSource.setBrightness(0.9, (byte) 122);
				}
				if (~value == -3) {
					Rasterizer3D.setBrightness(0.8);
					ActorManager textureSource = (ActorManager) Rasterizer3D.textureProvider;
					textureSource.setBrightness(0.8, (byte) 120);
				}
				if (~value == -4) {
					Rasterizer3D.setBrightness(0.7);
					ActorManager textureSource = (ActorManager) Rasterizer3D.textureProvider;
					textureSource.setBrightness(0.7, (byte) 121);
				}
				if (~value == -5) {
					Rasterizer3D.setBrightness(0.6);
					ActorManager textureSource = (ActorManager) Rasterizer3D.textureProvider;
					textureSource.setBrightness(0.6, (byte) 121);
				}
				MenuState.invalidate(6562);
				ArrayUtil.running = true;
			}
			if (type == 3) {
				// Values 0 to 4 map to 255, 192, 128, 64 and 0; any other value also leaves volume
				// 0.
				int volume = 0;
				if (value == 0) {
					volume = 255;
				}
				if (value == 1) {
					volume = 192;
				}
				if (value == 2) {
					volume = 128;
				}
				if (value == 3) {
					volume = 64;
				}
				if (~value == -5) {
					volume = 0;
				}
				// Acts only on a change. If music was silent and a song is set, the song is
				// replayed at the new volume. Otherwise a nonzero volume is applied directly, and
				// 0 calls writeBuffer with null.
				if (MusicPlayer.volume != volume) {
					if (~MusicPlayer.volume != -1 || Flag.currentSong == -1) {
						if (volume != 0) {
							AnimationLoader.setMusicVolume(46, volume);
						}
						if (volume == 0 || applysettingfb != 0) {
							ObjectDefinition.writeBuffer(null, false, 0, 81);
							CacheNode.retryDelay = 0;
							if (applysettingfb != 0) {
								MidiPlayer.play(false, NpcDefinition.clipCache, Flag.currentSong, 0, volume, true, 0);
								CacheNode.retryDelay = 0;
							}
						}
					} else {
						MidiPlayer.play(false, NpcDefinition.clipCache, Flag.currentSong, 0, volume, true, 0);
						CacheNode.retryDelay = 0;
					}
					MusicPlayer.volume = volume;
				}
			}
			if (~type == -7) {
				ChatSettings.chatEffects = value;
			}
			if (~type == -6) {
				// handleMouseMenu reads this mode: 1 makes a click open the menu when there are
				// more than two entries.
				Buffer.mouseButtonMode = value;
			}
			if (type == 8) {
				InputState.redrawChat = true;
				Cache.chatSetting = value;
			}
			if (type == 4) {
				// Effects volume 127, 96, 64, 32 or 0; any other value leaves it unchanged, and
				// type 10 below works the same for area volume.
				if (value == 0) {
					AudioSettings.effectsVolume = 127;
				}
				if (~value == -2) {
					AudioSettings.effectsVolume = 96;
				}
				if (value == 2) {
					AudioSettings.effectsVolume = 64;
				}
				if (value == 3) {
					AudioSettings.effectsVolume = 32;
				}
				if (value == 4) {
					AudioSettings.effectsVolume = 0;
				}
			}
			if (type == 10) {
				if (value == 0) {
					CameraState.areaVolume = 127;
				}
				if (value == 1) {
					CameraState.areaVolume = 96;
				}
				if (value == 2) {
					CameraState.areaVolume = 64;
				}
				if (value == 3) {
					CameraState.areaVolume = 32;
				}
				if (value == 4) {
					CameraState.areaVolume = 0;
				}
			}
			if (type == 9) {
				MinimapState.optionValue = value;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "ic.B(" + i + ',' + index + ')');
		}
	}

	public final String toString() {
		try {
			toStringCalls++;
			return "Cache:" + fileId;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "ic.toString(" + ')');
		}
	}

	/**
	 * maxSize becomes the length bound checked by readBlock and writeBlockChecked, and fileid
	 * becomes the one-byte tag checked in every sector header.
	 */
	FileCache(int fileid, FileBuffer indexFile, FileBuffer dataFile, int maxSize) {
		this.indexFile = null;
		this.dataFile = null;
		try {
			this.fileId = fileid;
			this.dataFile = dataFile;
			this.indexFile = indexFile;
			this.maxSectorCount = maxSize;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "ic.<init>(" + fileid + ',' + (indexFile != null ? "{...}" : "null") + ','
					+ (dataFile != null ? "{...}" : "null") + ',' + maxSize + ')');
		}
	}

	static {
		// Several fields share one object: optionLabel and chooseOptionLabel, defaultLabel and
		// newUserLabel, lostLabel and connectionLostLabel, chatLabel and privateChatLabel,
		// deletePromptLabel and deletePromptText. chooseOptionLabel is declared later in the
		// class, so reading it here needs the qualified name.
		keyName = TextFactory.create(119, "k");
		chooseOptionLabel = TextFactory.create(-67, "Choose Option");
		redstoneArchiveName = TextFactory.create(-110, "redstone2");
		mapbackArchiveName = TextFactory.create(44, "mapback");
		optionLabel = FileCache.chooseOptionLabel;
		newUserLabel = TextFactory.create(45, "New User");
		defaultLabel = newUserLabel;
		connectionLostLabel = TextFactory.create(-73, "Connection lost");
		pendingCount84 = 0;
		sizeLimit = 99;
		lostLabel = connectionLostLabel;
		privateChatLabel = TextFactory.create(-110, "Private chat");
		spareCounter = 0;
		deletePromptText = TextFactory.create(-87, "Enter name of player to delete from list");
		messageToLabel = TextFactory.create(38, "Ihre Nachricht an: ");
		deletePromptLabel = deletePromptText;
		chatLabel = privateChatLabel;
		pendingQueue = new PendingQueue(10);
		unknownLabel = TextFactory.create(-97, "0(U");
		failedLabel = TextFactory.create(-65, "sind fehlgeschlagen)3 Bitte warten Sie 5 Minuten)1");
		cacheBuffer = new PendingQueue(260);
	}

	private static StringNode chooseOptionLabel;

	/** Slot of the inventory item under the mouse (in Archive.hoveredInterfaceId). */
	static int hoveredSlot = -1;

	/** Minimap zoom: added to 256 as the minimap scale; sent with minimap clicks. */
	static int pendingCount = 0;
}
