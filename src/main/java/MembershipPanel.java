/*
 * Holds one definition read from an opcode stream: up to five slot model ids, a list of item model
 * ids, and paired recolour arrays. Once the cache reports the files ready, it builds these into
 * models. readEntries must run first; it passes each nonzero opcode to readEntry until a zero
 * opcode ends the record. isComplete and isModelsReady ask the cache about the slot and item files
 * that buildEquipment and buildModel load and recolour. The static helpers draw the minimap
 * relative to the local entity and repaint the game canvas, and every method rethrows runtime
 * failures through ErrorWrapper, tagged with its arguments.
 */
import java.awt.Graphics;

final class MembershipPanel extends Buffer {
	static int renderCount;
	private int[] slotValues;
	int primaryId;
	boolean hasExtraData;
	private int[] slotIds;
	static int lastSlotState = -1;
	static int repaintCount;
	private int[] itemIds;
	static int viewOffset;
	static int loadCount;
	static int readCount;
	static int readPacketCount;
	static int buildListCount;
	static int checkCount;
	static int buildCount;
	static int pendingCount;
	static int checkAllCount;
	private int[] slotFlags;
	static StringNode membershipMessage = TextFactory.create(126, "Bitte starten Sie eine Mitgliedschaft");

	/**
	 * Draws in layers, each over the last: rotated map image, icons, tile dots, npc dots, player
	 * dots, hint arrow, flag, a 3x3 square and the compass. When minimapState is 2, it only blacks
	 * out masked raster pixels and draws the compass.
	 */
	static final void drawMinimapIcons(byte check) {
		try {
			renderCount++;
			TileData.bindMinimap((byte) -15);
			byte[] mask;
			int[] pixels;
			int length;
			if (Interpolator.minimapState != 2) {
				int centerX = 48 + MapRenderer.localEntity.fineX / 32;
				// + binds tighter than &, so the sum of yawOffset and yaw is masked to 0..2047;
				// e.g. 2000 + 100 = 2100 wraps to 52.
				int angle = BufferPool.yawOffset + MinimapState.yaw & 2047;
				int centerY = 464 - MapRenderer.localEntity.fineY / 32;
				Locations.minimapImage.drawWave(25, 5, 146, 151, centerX, centerY, angle,
						FileCache.pendingCount + 256, MapState.minimapRowStart, InputBuffer.minimapRowWidth);

				for (int icon = 0; icon < Layer.mapIconCount; icon++) {
					// Positions are tile*4+2 minus the local entity's fineX/32, so they are
					// relative to the player; e.g. an icon at tile 10 with fineX 1280 gives 42 -
					// 40 = 2.
					int iconX = MapIconLayout.iconX[icon] * 4 + 2 - MapRenderer.localEntity.fineX / 32;
					int iconY = MapIconRows.iconY[icon] * 4 + 2 - MapRenderer.localEntity.fineY / 32;
					MapGrid.drawDot(89, iconX, MapIconSprites.iconSprites[icon], iconY);
				}

				// Scans the full 104x104 grid of the current plane and dots every tile whose
				// tileCache entry is non-null.
				for (int tileX = 0; tileX < 104; tileX++) {
					for (int tileY = 0; tileY < 104; tileY++) {
						if (SceneLocRenderer.tileCache[Camera.plane][tileX][tileY] != null) {
							int dotX = tileX * 4 + 2 - MapRenderer.localEntity.fineX / 32;
							int dotY = tileY * 4 + 2 - MapRenderer.localEntity.fineY / 32;
							MapGrid.drawDot(103, dotX, Flags.mapDots[0], dotY);
						}
					}
				}
				for (int index = 0; index < MapState.count; index++) {
					MapRenderer npc = TextFactory.entities[ClientStateHandler.renderOrder[index]];
					if (npc != null && npc.hasDefinition((byte) -126)) {
						ObjectDefinition definition = npc.definition;
						// When modelIds is set, getVariant picks the definition actually used; a
						// null result is skipped by the check below.
						if (definition.modelIds != null) {
							definition = definition.getVariant(-122);
						}

						if (definition != null && definition.visibleFlag && definition.blockingFlag) {
							// Entities are placed from their own fine coordinates divided by 32,
							// without the tile*4+2 step used for icons and tiles.
							int dotX = npc.fineX / 32 - MapRenderer.localEntity.fineX / 32;
							int dotY = npc.fineY / 32 - MapRenderer.localEntity.fineY / 32;
							MapGrid.drawDot(112, dotX, Flags.mapDots[1], dotY);
						}
					}
				}

				for (int index = 0; index < ObjectDefinition.unusedIndex; index++) {
					int playerIndex = SceneList.entityIndices[index];
					Locations player = PlayerList.players[playerIndex];
					if (player != null && player.isActive((byte) -121)) {
						boolean friend = false;
						int dotX = player.fineX / 32 - MapRenderer.localEntity.fineX / 32;
						int dotY = player.fineY / 32 - MapRenderer.localEntity.fineY / 32;
						// The name is turned into a long so it can be compared by value with the
						// longs in friendNames.
						long name = player.displayName.parseBase37((byte) 116);

						for (int i = 0; i < NpcDefinition.lastAnim; i++) {
							// ~x == -1 holds only when x is 0, so a name matches as a friend only
							// if its world entry is nonzero.
							if (name == UiStyle.friendNames[i] && -1 != ~FriendList.friendWorlds[i]) {
								friend = true;
								break;
							}
						}

						boolean teammate = false;
						// A team of 0 counts as no team, so two players without a team are never
						// teammates.
						if (MapRenderer.localEntity.team != 0 && player.team != 0 && player.team == MapRenderer.localEntity.team) {
							teammate = true;
						}

						// Friend wins over teammate; mapDots 3, 4 and 2 mark friends, teammates
						// and all other players.
						if (friend) {
							MapGrid.drawDot(124, dotX, Flags.mapDots[3], dotY);
						} else if (teammate) {
							MapGrid.drawDot(124, dotX, Flags.mapDots[4], dotY);
						} else {
							MapGrid.drawDot(108, dotX, Flags.mapDots[2], dotY);
						}
					}
				}

				if (check <= 75) {
					lastSlotState = -8;
				}

				// Hint marker, blinking: 1 points at an npc, 2 at a tile, 10 at a player
				if (RegionData.hintType != 0 && GameState.cycle % 20 < 10) {
					MapObject target;
					// ~a > ~b holds exactly when a < b, so this bounds-checks loadTickCount
					// against entities before indexing.
					if (RegionData.hintType == 1 && ClientStateHandler.loadTickCount >= 0
							&& ~ClientStateHandler.loadTickCount > ~TextFactory.entities.length) {
						target = TextFactory.entities[ClientStateHandler.loadTickCount];
						if (target != null) {
							int markerX = target.fineX / 32 - MapRenderer.localEntity.fineX / 32;
							int markerY = target.fineY / 32 - MapRenderer.localEntity.fineY / 32;
							MinimapMarker.drawArrow((byte) -65, markerX, InputBuffer.markers[1], markerY);
						}
					}

					// ~hintType == -3 means hintType is 2; the tile is made relative to baseX and
					// viewOffset before the tile*4+2 conversion.
					if (-3 == ~RegionData.hintType) {
						int markerX = (Skeleton.hintX - CameraState.baseX) * 4 + 2 - MapRenderer.localEntity.fineX / 32;
						int markerY = (HintState.tileY - viewOffset) * 4 + 2 - MapRenderer.localEntity.fineY / 32;
						MinimapMarker.drawArrow((byte) -24, markerX, InputBuffer.markers[1], markerY);
					}

					// ~hintType == -11 means hintType is 10; resetFlag indexes players and is
					// bounds-checked first.
					if (-11 == ~RegionData.hintType && HintConfig.resetFlag >= 0
							&& PlayerList.players.length > HintConfig.resetFlag) {
						target = PlayerList.players[HintConfig.resetFlag];
						if (target != null) {
							int markerX = target.fineX / 32 - MapRenderer.localEntity.fineX / 32;
							int markerY = target.fineY / 32 - MapRenderer.localEntity.fineY / 32;
							MinimapMarker.drawArrow((byte) -43, markerX, InputBuffer.markers[1], markerY);
						}
					}
				}

				if (FlagMarker.spriteFlag != 0) {
					// spriteFlag doubles as the flag's tile x, and zero means no flag is drawn.
					int flagX = 2 + FlagMarker.spriteFlag * 4 - MapRenderer.localEntity.fineX / 32;
					int flagY = 2 + FlagPosition.tileY * 4 - MapRenderer.localEntity.fineY / 32;
					MapGrid.drawDot(97, flagX, InputBuffer.markers[0], flagY);
				}

				Raster2.fillRect(97, 78, 3, 3, 16777215);
				// The compass is rotated by yaw alone, without yawOffset, into a 33x33 area.
				StreamLoader.streamCache.drawWave(0, 0, 33, 33, 25, 25, MinimapState.yaw, 256,
						CollisionMap.sectionBuffer, ChatLayout.compassRowWidth);
				Skeleton.restoreRaster((byte) -104);
			} else {
				// Raster pixels are zeroed wherever the map back image byte is 0; both arrays
				// share one index, so the mask must not be longer than the raster.
				mask = MapView.mapBackImage.pixels;
				pixels = Raster2.pixels;
				length = mask.length;

				for (int i = 0; i < length; i++) {
					if (mask[i] == 0) {
						pixels[i] = 0;
					}
				}

				StreamLoader.streamCache.drawWave(0, 0, 33, 33, 25, 25, MinimapState.yaw, 256,
						CollisionMap.sectionBuffer, ChatLayout.compassRowWidth);
				Skeleton.restoreRaster((byte) -79);
			}
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrapException(exception, new StringBuffer("h.Q(").append(check).append(')').toString());
		}
	}

	/**
	 * Checks all five slots without stopping at the first miss; a slot id of -1 marks an empty
	 * slot and counts as ready.
	 */
	final boolean isComplete(byte check) {
		try {
			checkCount++;
			boolean complete = true;

			for (int slot = 0; slot < 5; slot++) {
				if (slotIds[slot] != -1 && !ByteReader.cachedNode.isFileReady(slotIds[slot], 18345, 0)) {
					complete = false;
				}
			}

			int remainder = -95 % ((-42 - check) / 48);
			return complete;
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrapException(exception, new StringBuffer("h.I(").append(check).append(')').toString());
		}
	}

	/**
	 * Drops the static message; any key other than -4308 also sets viewOffset to 40, which shifts
	 * the tile hint arrow's y in drawMinimapIcons.
	 */
	public static void clearMessage(int key) {
		try {
			membershipMessage = null;
			if (key != -4308) {
				viewOffset = 40;
			}
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrapException(exception, new StringBuffer("h.O(").append(key).append(')').toString());
		}
	}

	/**
	 * Opcode 1 reads primaryId as a byte; 2 reads a byte count and then that many shorts into
	 * itemIds; 3 sets hasExtraData with no payload. Opcodes 40-49, 50-59 and 60-69 each write one
	 * short to slotFlags, slotValues or slotIds, at the opcode minus the start of its range. Other
	 * opcodes consume no bytes.
	 */
	private final void readEntry(ByteReader buffer, byte check, int opcode) {
		try {
			readCount++;
			if (opcode == 1) {
				primaryId = buffer.readUnsignedByte(-1025);
			} else if (~opcode == -3) {
				int count = buffer.readUnsignedByte(-1025);
				itemIds = new int[count];

				for (int i = 0; ~i > ~count; i++) {
					itemIds[i] = buffer.readUnsignedShortBig((byte) 52);
				}
			} else if (opcode == 3) {
				hasExtraData = true;
			} else if (~opcode <= -41 && ~opcode > -51) {
				slotFlags[-40 + opcode] = buffer.readUnsignedShortBig((byte) 92);
			} else if (~opcode <= -51 && ~opcode > -61) {
				slotValues[opcode - 50] = buffer.readUnsignedShortBig((byte) -117);
			} else if (opcode >= 60 && ~opcode > -71) {
				slotIds[opcode - 60] = buffer.readUnsignedShortBig((byte) 118);
			}

			if (check <= 114) {
				slotValues = null;
			}
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrapException(exception,
					new StringBuffer("h.P(").append(buffer != null ? "{...}" : "null").append(',').append(check)
							.append(',').append(opcode).append(')').toString());
		}
	}

	/**
	 * readEntry always gets check 119, which is above 114, so its final step leaves slotValues
	 * intact. A false flag also sets viewOffset to -82.
	 */
	final void readEntries(ByteReader buffer, boolean flag) {
		try {
			while (true) {
				int opcode = buffer.readUnsignedByte(-1025);
				if (opcode == 0) {
					break;
				}

				readEntry(buffer, (byte) 119, opcode);
			}

			if (!flag) {
				viewOffset = -82;
			}

			readPacketCount++;
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrapException(exception,
					new StringBuffer("h.M(").append(buffer != null ? "{...}" : "null").append(',').append(flag)
							.append(')').toString());
		}
	}

	/**
	 * Values under 999999999 become text through Config.intToText; larger values return labelText
	 * only when check is -92, and null otherwise.
	 */
	static final StringNode lookupMessage(byte check, int value) {
		try {
			loadCount++;
			if (value < 999999999) {
				return Config.intToText(value, true);
			} else {
				return check != -92 ? (StringNode) null : MapLoader.labelText;
			}
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrapException(exception,
					new StringBuffer("h.K(").append(check).append(',').append(value).append(')').toString());
		}
	}

	/**
	 * Non-empty slots are packed to the front of models, so count is the number loaded; e.g.
	 * slotIds {5,-1,7,-1,-1} fills models[0] and models[1] and combines with count 2.
	 */
	final Model buildEquipment(int key) {
		try {
			buildCount++;
			Model[] models = new Model[5];
			int count = 0;
			if (key != 9571) {
				lastSlotState = 126;
			}

			for (int slot = 0; slot < models.length; slot++) {
				if (slotIds[slot] != -1) {
					models[count++] = Model.load(ByteReader.cachedNode, slotIds[slot], 0);
				}
			}

			Model model = new Model(models, count);

			// Recolours stop at the first empty entry
			for (int i = 0; ~i > -7; i++) {
				if (slotFlags[i] == 0) {
					break;
				}
				model.replaceFaceColor(slotFlags[i], slotValues[i]);
			}

			return model;
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrapException(exception, new StringBuffer("h.H(").append(key).append(')').toString());
		}
	}

	/**
	 * Returns null when itemIds is null or key is not 3. A single item model is used as it is;
	 * several are combined into one Model before recolouring.
	 */
	final Model buildModel(int key) {
		try {
			buildListCount++;
			if (itemIds == null) {
				return null;
			} else {
				Model[] models = new Model[itemIds.length];
				if (key != 3) {
					return null;
				}

				for (int i = 0; i < itemIds.length; i++) {
					models[i] = Model.load(ByteReader.cachedNode, itemIds[i], 0);
				}

				Object model;
				if (models.length == 1) {
					model = models[0];
				} else {
					model = new Model(models, models.length);
				}

				// Recolours stop at the first empty entry
				for (int i = 0; i < 6; i++) {
					if (slotFlags[i] == 0) {
						break;
					}
					((Model) model).replaceFaceColor(slotFlags[i], slotValues[i]);
				}

				return (Model) model;
			}
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrapException(exception, new StringBuffer("h.J(").append(key).append(')').toString());
		}
	}

	/**
	 * With no itemIds this reports ready. Otherwise every id is checked without an early exit,
	 * passing check + 18322 (18345 for check 23, the value isComplete passes). Any check other
	 * than 23 returns false after the scan.
	 */
	final boolean isModelsReady(byte check) {
		try {
			checkAllCount++;
			if (itemIds == null) {
				return true;
			} else {
				boolean ready = true;
				int i = 0;

				while (true) {
					if (i >= itemIds.length) {
						if (check != 23) {
							return false;
						}

						return ready;
					}

					if (!ByteReader.cachedNode.isFileReady(itemIds[i], check + 18322, 0)) {
						ready = false;
					}

					i++;
				}
			}
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrapException(exception, new StringBuffer("h.N(").append(check).append(')').toString());
		}
	}

	/**
	 * -1 in slotIds and primaryId marks unset. All-zero slotFlags means no recolour, because both
	 * build methods stop at the first zero.
	 */
	public MembershipPanel() {
		primaryId = -1;
		slotValues = new int[6];
		hasExtraData = false;
		slotIds = new int[]{-1, -1, -1, -1, -1};
		slotFlags = new int[6];
	}


	/**
	 * Copies gameView to the canvas at (4, 4). Any exception from getGraphics or painting is
	 * swallowed and the canvas is asked to repaint instead. A true clear first drops
	 * membershipMessage.
	 */
	static final void paintFrame(boolean clear) {
		try {
			repaintCount++;

			try {
				Graphics graphics = PendingQueue.gameCanvas.getGraphics();
				if (clear) {
					membershipMessage = null;
				}

				MenuArea.gameView.paintBuffer(4, 4, (byte)-12, graphics);
			} catch (Exception ignored) {
				PendingQueue.gameCanvas.repaint();
			}
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrapException(exception, new StringBuffer("h.L(").append(clear).append(')').toString());
		}
	}

	static int optionCount;
}
