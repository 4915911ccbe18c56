/*
 * Fetches the map files for a set of regions and builds the 3D scene and collision data from them.
 * The class also holds shared static text and runs a few housekeeping helpers. loadMap first asks
 * the map cache index for each region's terrain and object files. It returns early, setting
 * InputHandler.slotIndex to 1, while any file is missing, and to 2 while the tile-flag check
 * fails. Once both checks pass, it clears the scene, decodes terrain and objects (whole 64-tile
 * regions, or 8-tile template chunks when MapMode.useTemplates is set), builds and lights the
 * scene, sends packets and unloads files for the ring of regions just outside view. Files fetched
 * on an earlier call stay in their arrays, so a later call only requests what is still null.
 */
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.net.URL;

final class MapLoader {
	/**
	 * Static fields initialize in textual order and this one comes first, so emptyText below
	 * starts out holding this same node; reset clears it only for codes of -3 or lower.
	 */
	private static StringNode configMessage = TextFactory.create(117, "Loaded config");
	int planeLevel;
	static int counter;
	int centerX;
	static int clearCount;
	/**
	 * The default of true never survives construction, because the only constructor shown assigns
	 * fullLoad from its argument.
	 */
	boolean fullLoad = true;
	static boolean dirty;

	/**
	 * loadingText is cleared for every code, but the other ten static references are cleared only
	 * when code is -3 or lower: code -2 returns after the first assignment, while -3 nulls all
	 * eleven.
	 */
	public static void reset(byte code) {
		try {
			loadingText = null;
			if (code > -3)
				return;
			ticker = null;
			labelText = null;
			loader = null;
			mapArchives = null;
			emptyText = null;
			bufferPool = null;
			configMessage = null;
			tileFlags = null;
			retryText = null;
			activeText = null;
		} catch (RuntimeException ex) {
			// The rethrown wrapper carries a short tag plus the argument, so a failure report
			// shows which call and which code broke.
			throw ErrorWrapper.wrapException(ex, "n.D(" + code + ')');
		}
	}

	// Requests the region files and builds the scene once all of them are available.
	static final void loadMap(int mode) {
		// When gate is 0, every hand-built loop below sets its flag to 1, so its bound is tested
		// before the first pass and it acts as an ordinary counted loop; with a nonzero gate the
		// first body pass runs untested, and the region searches keep scanning after a match.
		int gate = client.flowFlag;
		try {
			// Modes below 15 route through reportError with no message and no cause before any
			// loading starts.
			if (mode < 15)
				reportError(null, null, (byte) -22);
			TitleScreen.flushOutput((byte) -121, false);
			// missingFiles is rebuilt from 0 on each call, so it counts only the files still
			// unavailable at this attempt.
			MapRenderer.missingFiles = 0;
			loadCount++;
			// ready falls to 0 when either the terrain file or the object file of any region is
			// still missing after the fetch below.
			int ready = 1;
			int index = 0;
			int indexGo;
			if (gate != 0)
				indexGo = 0;
			else
				indexGo = 1;
			while (true) {
				if (indexGo != 0) {
					// The bound is terrainData.length, yet the same index reads mapFileIds,
					// landscapeFileIds, objectData and regionKeys, so those arrays must be at
					// least as long as terrainData.
					if (~client.terrainData.length >= ~index) {
						// Returning here leaves every file already fetched in place; a later call
						// resumes by requesting only the slots that are still null.
						if (ready == 0) {
							InputHandler.slotIndex = 1;
							return;
						}
						// Second gate: every fetched object file must pass readTileFlags before
						// the scene is rebuilt, and BaseSprite.checkCount is zeroed first so it
						// reflects this pass only.
						boolean allReady = true;
						BaseSprite.checkCount = 0;
						int tile = 0;
						int tileGo;
						if (gate != 0)
							tileGo = 0;
						else
							tileGo = 1;
						while (true) {
							if (tileGo != 0) {
								if (client.terrainData.length <= tile) {
									if (!allReady) {
										InputHandler.slotIndex = 2;
										return;
									}
									// The comparison is true when slotIndex is not 0, so the
									// loading box is drawn only in that case.
									if (~InputHandler.slotIndex != -1) {
										StatusBox.show(true, (byte) 124, StatusText.loadingMessage, Fonts.primary);
									}
									// Cached scene data and the scene itself are reset before any
									// decoding, so nothing from the previous map survives;
									// System.gc then asks the JVM to reclaim what was released.
									SceneCache.clear((byte) -106);
									Camera.scene.reset();
									System.gc();
									int retry = 0;
									int retryGo;
									if (gate != 0)
										retryGo = 0;
									else
										retryGo = 1;
									while (true) {
										if (retryGo != 0) {
											if (retry >= 4) {
												int plane = 0;
												int planeGo;
												if (gate != 0)
													planeGo = 0;
												else
													planeGo = 1;
												// Before decoding, this nest zeroes
												// SceneFlags.tileFlags for all 4 planes over a 104
												// by 104 tile area.
												planeLoop: while (true) {
													if (planeGo == 0) {
														int x = 0;
														int xGo;
														if (gate != 0)
															xGo = 0;
														else
															xGo = 1;
														while (true) {
															if (xGo != 0) {
																// ~x <= -105 is the same test as x >= 104, so x runs
																// 0 to 103.
																if (~x <= -105) {
																	plane++;
																	planeGo = 1;
																	continue planeLoop;
																}
																xGo = 0;
																continue;
															}
															int y = 0;
															int yGo;
															if (gate != 0)
																yGo = 0;
															else
																yGo = 1;
															while (true) {
																if (yGo != 0) {
																	if (y >= 104) {
																		x++;
																		xGo = 1;
																		break;
																	}
																	yGo = 0;
																	continue;
																}
																SceneFlags.tileFlags[plane][x][y] = 0;
																y++;
																yGo = 1;
															}
														}
													}
													// ~plane <= -5 means plane >= 4, reached only after
													// all four planes are cleared.
													if (~plane <= -5) {
														SceneRenderer.allocateRegionArrays(-69);
														int length = client.terrainData.length;
														ByteReader
																.releaseResources(-6983);
														TitleScreen.flushOutput((byte) -102,
																true);
														// Plain mode: each region supplies a whole 64 by 64
														// tile block, placed by its region id.
														if (!MapMode.useTemplates) {
															int x = 0;
															int xGo;
															if (gate != 0)
																xGo = 0;
															else
																xGo = 1;
															outerLoop: while (true) {
																if (xGo != 0) {
																	if (x >= length) {
																		int y = 0;
																		int yGo;
																		if (gate != 0)
																			yGo = 0;
																		else
																			yGo = 1;
																		while (true) {
																			if (yGo != 0) {
																				if (y >= length) {
																					TitleScreen.flushOutput((byte) -119,
																							true);
																					int k = 0;
																					int kGo;
																					if (gate != 0)
																						kGo = 0;
																					else
																						kGo = 1;
																					while (true) {
																						if (kGo != 0) {
																							if (k >= length) {
																								break outerLoop;
																							}
																							kGo = 0;
																						} else {
																							byte[] data = VertexNormal.objectData[k];
																							if (data != null) {
																								// The region id keeps the region x in its high byte
																								// and the region y in its low byte; the shift count
																								// is masked to its low five bits, giving 8. For id
																								// 12850 (50, 50) and baseX 3136, offsetX is 64*50 -
																								// 3136 = 64.
																								int offsetX = 64
																										* (MapIndex.regionIds[k] >> -1834101016)
																										+ -CameraState.baseX;
																								int offsetY = -ViewOrigin.baseY
																										+ (0xff & MapIndex.regionIds[k])
																										* 64;
																								ResourceTables
																										.applyTileOverlays(Camera.scene,
																												data,
																												0,
																												offsetX,
																												offsetY,
																												Renderable.collisionMaps);
																							}
																							k++;
																							kGo = 1;
																						}
																					}
																				}
																				yGo = 0;
																			} else {
																				int tileX = -CameraState.baseX
																						+ (MapIndex.regionIds[y] >> -1479802552)
																						* 64;
																				int tileY = 64
																						* (0xff & MapIndex.regionIds[y])
																						+ -ViewOrigin.baseY;
																				// A region with no terrain file is flattened as one
																				// 64 by 64 block, but only while
																				// SceneBuilder.regionY is below 800.
																				if (client.terrainData[y] == null
																						&& ~SceneBuilder.regionY > -801) {
																					LocDefinition.flattenTiles(64,
																							64,
																							tileX,
																							(byte) 48,
																							tileY);
																				}
																				y++;
																				yGo = 1;
																			}
																		}
																	}
																	xGo = 0;
																} else {
																	// Terrain must be decoded for every region before
																	// the flattening and object passes below, which run
																	// only once x reaches length.
																	int y = (0xff & MapIndex.regionIds[x]) * 64 - ViewOrigin.baseY;
																	int tileX = -CameraState.baseX
																			+ 64
																			* (MapIndex.regionIds[x] >> -1514480792);
																	byte[] data = client.terrainData[x];
																	if (data != null) {
																		// The last two arguments scale regionY and regionX
																		// by 8 after taking 6 off; for regionX 400 the x
																		// argument is 8*394 = 3152.
																		TerrainDecoder.decode(51,
																				tileX,
																				y,
																				Renderable.collisionMaps,
																				data,
																				-48
																						+ 8
																						* SceneBuilder.regionY,
																				8
																						* (RegionCoords.regionX - 6));
																	}
																	x++;
																	xGo = 1;
																}
															}
														}
														// Template mode: the scene is assembled from 4
														// planes of 13 by 13 chunks, each 8 by 8 tiles (13*8
														// = 104), copied from the fetched regions.
														if (MapMode.useTemplates) {
															int x = 0;
															int xGo;
															if (gate != 0)
																xGo = 0;
															else
																xGo = 1;
															rowLoop: while (true) {
																if (xGo == 0) {
																	int y = 0;
																	int yGo;
																	if (gate != 0)
																		yGo = 0;
																	else
																		yGo = 1;
																	while (true) {
																		if (yGo != 0) {
																			if (~y <= -14) {
																				x++;
																				xGo = 1;
																				continue rowLoop;
																			}
																			yGo = 0;
																			continue;
																		}
																		int z = 0;
																		int zGo;
																		if (gate != 0)
																			zGo = 0;
																		else
																			zGo = 1;
																		while (true) {
																			if (zGo != 0) {
																				if (z >= 13) {
																					y++;
																					yGo = 1;
																					break;
																				}
																				zGo = 0;
																				continue;
																			}
																			// With shift counts masked to five bits, shape reads
																			// bits 1 and 2, tileX reads bits 14 to 23, tileY
																			// reads (packed & 0x3ffd) shifted right by 3, and
																			// rotation reads bits 24 and 25. A value of -1 marks
																			// an empty chunk.
																			int packed = TileData.chunks[x][y][z];
																			int found = 0;
																			if (packed != -1) {
																				int shape = (7 & packed) >> -1644027519;
																				int tileX = packed >> 976579534 & 1023;
																				int tileY = (0x3ffd & packed) >> -1942940925;
																				// tileX and tileY count 8-tile chunks, so dividing
																				// by 8 gives the region and the key is (regionX <<
																				// 8) + regionY. For tileX 405 and tileY 402 the key
																				// is (50 << 8) + 50 = 12850, and the chunk's source
																				// offsets are 8*(405&7) = 40 and 8*(402&7) = 16.
																				int key = tileY
																						/ 8
																						+ (tileX / 8 << 1910541448);
																				int rotation = packed >> 959034552 & 3;
																				int m = 0;
																				int mGo;
																				if (gate != 0)
																					mGo = 0;
																				else
																					mGo = 1;
																				while (true) {
																					if (mGo != 0) {
																						if (MapIndex.regionIds.length <= m)
																							break;
																						mGo = 0;
																					} else {
																						// ~a == ~b holds exactly when a equals b, so this
																						// matches the region whose id equals the key,
																						// provided its terrain file was fetched.
																						if (~MapIndex.regionIds[m] == ~key
																								&& client.terrainData[m] != null) {
																							MapRenderer
																									.loadRegionChunk(Renderable.collisionMaps,
																											shape,
																											y * 8,
																											client.terrainData[m],
																											8
																													* (tileX & 7),
																											(7 & tileY)
																													* 8,
																											x,
																											8
																													* z,
																											8,
																											rotation);
																							found = 1;
																							if (gate == 0)
																								break;
																						}
																						m++;
																						mGo = 1;
																					}
																				}
																			}
																			// A chunk with no matching region, or an empty
																			// chunk, is cleared at its 8-tile position on plane
																			// x instead of being left with stale data.
																			if (found == 0) {
																				VertexNormal
																						.clearChunk(12404,
																								z * 8,
																								8 * y,
																								x);
																			}
																			z++;
																			zGo = 1;
																		}
																	}
																}
																// ~x <= -5 means x >= 4: terrain for all four planes
																// is placed before any flattening or object
																// decoding.
																if (~x <= -5) {
																	int y = 0;
																	int yGo;
																	if (gate != 0)
																		yGo = 0;
																	else
																		yGo = 1;
																	yLoop: while (true) {
																		if (yGo == 0) {
																			int z = 0;
																			int zGo;
																			if (gate != 0)
																				zGo = 0;
																			else
																				zGo = 1;
																			while (true) {
																				if (zGo != 0) {
																					if (z >= 13) {
																						y++;
																						yGo = 1;
																						continue yLoop;
																					}
																					zGo = 0;
																					continue;
																				}
																				// Only plane 0 is checked, so an empty ground-level
																				// chunk is flattened across its 8 by 8 tiles.
																				if (TileData.chunks[0][y][z] == -1) {
																					LocDefinition.flattenTiles(8,
																							8,
																							8 * y,
																							(byte) 72,
																							z * 8);
																				}
																				z++;
																				zGo = 1;
																			}
																		}
																		if (y >= 13) {
																			TitleScreen.flushOutput((byte) -96,
																					true);
																			int z = 0;
																			int zGo;
																			if (gate != 0)
																				zGo = 0;
																			else
																				zGo = 1;
																			zLoop: while (true) {
																				if (zGo == 0) {
																					int packedY = 0;
																					int packedYGo;
																					if (gate != 0)
																						packedYGo = 0;
																					else
																						packedYGo = 1;
																					while (true) {
																						if (packedYGo != 0) {
																							if (packedY >= 13) {
																								z++;
																								zGo = 1;
																								continue zLoop;
																							}
																							packedYGo = 0;
																							continue;
																						}
																						int packedX = 0;
																						int packedXGo;
																						if (gate != 0)
																							packedXGo = 0;
																						else
																							packedXGo = 1;
																						while (true) {
																							if (packedXGo != 0) {
																								if (packedX >= 13) {
																									packedY++;
																									packedYGo = 1;
																									break;
																								}
																								packedXGo = 0;
																								continue;
																							}
																							int value = TileData.chunks[z][packedY][packedX];
																							if (value != -1) {
																								// In this pass, with shift counts masked to five
																								// bits, the variable named shape holds (value &
																								// 58758426) >> 24 and the one named rotation holds
																								// bits 1 and 2. tileX and tileY are read the same
																								// way as in the terrain pass.
																								int shape = (value & 58758426) >> -1103356296;
																								int rotation = value >> -1185260767 & 3;
																								int tileY = (0x3ffa & value) >> -545447165;
																								int tileX = value >> 677022542 & 1023;
																								int key = (tileX / 8 << -54253464)
																										+ tileY
																										/ 8;
																								int n = 0;
																								int nGo;
																								if (gate != 0)
																									nGo = 0;
																								else
																									nGo = 1;
																								while (true) {
																									if (nGo != 0) {
																										if (MapIndex.regionIds.length <= n)
																											break;
																										nGo = 0;
																									} else {
																										// Objects are taken from the first region whose id
																										// equals the key and whose object file is present;
																										// the chunk origin is packedY*8, packedX*8 on plane
																										// z.
																										if (key == MapIndex.regionIds[n]
																												&& VertexNormal.objectData[n] != null) {
																											CollisionMap.decodeMapObjects(packedY * 8,
																													packedX * 8,
																													VertexNormal.objectData[n],
																													Renderable.collisionMaps,
																													rotation,
																													8
																															* (7 & tileY),
																													z,
																													Camera.scene,
																													(7 & tileX)
																															* 8,
																													shape,
																													1131170534);
																											if (gate == 0)
																												break;
																										}
																										n++;
																										nGo = 1;
																									}
																								}
																							}
																							packedX++;
																							packedXGo = 1;
																						}
																					}
																				}
																				// z >= 4 ends the whole template branch, because
																				// rowLoop encloses both the flattening and the
																				// object passes.
																				if (~z <= -5)
																					break rowLoop;
																				zGo = 0;
																			}
																		}
																		yGo = 0;
																	}
																}
																xGo = 0;
															}
														}
														TitleScreen.flushOutput((byte) -116, true);
														SceneCache.clear((byte) -113);
														// Building needs all terrain and objects already
														// placed, which is why every decoding branch
														// finishes before this call.
														SceneBuilder.build(1, Camera.scene,
																Renderable.collisionMaps);
														// Lights the models whose lighting waits for
														// their neighbours (loc types with opcode 22).
														Camera.scene.updateSceneObjects(-50, -10, -50);
														TitleScreen.flushOutput((byte) -119, true);
														int maxY = Camera.plane;
														if (~maxY < ~FileCache.sizeLimit) {
															maxY = FileCache.sizeLimit;
														}
														if (FileCache.sizeLimit - 1 > maxY) {
															@SuppressWarnings("unused")
															int floor = FileCache.sizeLimit - 1;
														}
														// Low detail renders only from the camera's current
														// plane upward; otherwise planes start at 0.
														if (!DetailSettings.lowDetail) {
															Camera.scene.setMinPlane(0);
															if (gate != 0) {
																Camera.scene.setMinPlane(Camera.plane);
															}
														} else {
															Camera.scene.setMinPlane(Camera.plane);
														}
														int column = 0;
														int columnGo;
														if (gate != 0)
															columnGo = 0;
														else
															columnGo = 1;
														columnLoop: while (true) {
															if (columnGo == 0) {
																int row = 0;
																int rowGo;
																if (gate != 0)
																	rowGo = 0;
																else
																	rowGo = 1;
																while (true) {
																	if (rowGo != 0) {
																		if (row >= 104) {
																			column++;
																			columnGo = 1;
																			continue columnLoop;
																		}
																		rowGo = 0;
																		continue;
																	}
																	// Every tile of the 104 by 104 area is refreshed
																	// once after the scene is built.
																	Skeleton.refreshTile(7928,
																			row,
																			column);
																	row++;
																	rowGo = 1;
																}
															}
															if (column >= 104) {
																AnimationSet
																		.update(-1);
																Renderable.objectQueue
																		.drainQueue(-1);
																// The 172 packet and its integer go out only when a
																// stream is open; PacketStats.sentCount counts each
																// packet written.
																if (ClientState.stream != null) {
																	MinimapState.outPacket.writeOpcode(172,
																			-112);
																	PacketStats.sentCount++;
																	MinimapState.outPacket.writeInt(
																			1057001181,
																			true);
																}
																if (!MapMode.useTemplates) {
																	// minX to maxX is the range of regions covered by
																	// regionX plus or minus 6, divided by 8; for regionX
																	// 400 that is 394/8 = 49 to 406/8 = 50. The loops
																	// then walk one step further each way, 48 to 51.
																	int minX = (RegionCoords.regionX - 6) / 8;
																	int maxX = (RegionCoords.regionX - -6) / 8;
																	int minZ = (SceneBuilder.regionY - 6) / 8;
																	int maxZ = (6 + SceneBuilder.regionY) / 8;
																	int cx = -1
																			+ minX;
																	int cxGo;
																	if (gate != 0)
																		cxGo = 0;
																	else
																		cxGo = 1;
																	cxLoop: while (true) {
																		if (cxGo == 0) {
																			int cz = -1
																					+ minZ;
																			int czGo;
																			if (gate != 0)
																				czGo = 0;
																			else
																				czGo = 1;
																			while (true) {
																				if (czGo != 0) {
																					if (1
																							+ maxZ < cz) {
																						cx++;
																						cxGo = 1;
																						continue cxLoop;
																					}
																					czGo = 0;
																					continue;
																				}
																				// regions outside the visible range
																				if (~cx > ~minX
																						|| maxX < cx
																						|| minZ > cz
																						|| cz > maxZ) {
																					// Two files are unloaded for each ring cell:
																					// mapPrefix + cx + separator + cz, and loadingText +
																					// cx + separator + cz.
																					CacheIndex.mapIndex.unloadFile(
																							-782,
																							Cache.concat(new StringNode[] {
																									MapText.mapPrefix,
																									Config.intToText(cx,
																											true),
																									LinkedListHolder.separator,
																									Config.intToText(cz,
																											true) },
																									true));
																					CacheIndex.mapIndex.unloadFile(
																							-782,
																							Cache.concat(new StringNode[] {
																									loadingText,
																									Config.intToText(cx,
																											true),
																									LinkedListHolder.separator,
																									Config.intToText(cz,
																											true) },
																									true));
																				}
																				cz++;
																				czGo = 1;
																			}
																		}
																		// ~(maxX + 1) > ~cx means cx > maxX + 1, the point
																		// where the column walk has passed the outer ring.
																		if (~(maxX - -1) > ~cx)
																			break;
																		cxGo = 0;
																	}
																}
																// ~currentArea != 0 means currentArea is not -1; in
																// that case focus is reset with 35, otherwise with
																// 30.
																if (~AreaState.currentArea != 0) {
																	NetworkClient.resetFocus(false,
																			35);
																	if (gate != 0)
																		NetworkClient.resetFocus(
																				false,
																				30);
																} else
																	NetworkClient.resetFocus(false,
																			30);
																TileProcessor
																		.finish(-24468);
																// Packet 40 is written without the stream check used
																// for packet 172.
																MinimapState.outPacket.writeOpcode(40, -125);
																Timers.reset((byte) 35);
																return;
															}
															columnGo = 0;
														}
													}
													planeGo = 0;
												}
											}
											retryGo = 0;
										} else {
											Renderable.collisionMaps[retry].initBorderFlags((byte) 125);
											retry++;
											retryGo = 1;
										}
									}
								}
								tileGo = 0;
							} else {
								byte[] data = VertexNormal.objectData[tile];
								if (data != null) {
									int offsetY = -ViewOrigin.baseY
											+ (MapIndex.regionIds[tile] & 255) * 64;
									int offsetX = -CameraState.baseX + 64
											* (MapIndex.regionIds[tile] >> -1051438392);
									if (MapMode.useTemplates) {
										offsetX = 10;
										offsetY = 10;
									}
									allReady &= ResourceTables.readTileFlags(
											22, offsetY, offsetX, data);
								}
								tile++;
								tileGo = 1;
							}
						}
					}
					indexGo = 0;
				} else {
					// ~id != 0 means the id is not -1, so -1 marks a region with no terrain file.
					// Only null slots are requested, which keeps earlier fetches.
					if (~Stream.mapFileIds[index] != 0
							&& client.terrainData[index] == null) {
						client.terrainData[index] = CacheIndex.mapIndex
								.getFile((byte) -93, Stream.mapFileIds[index], 0);
						if (client.terrainData[index] == null) {
							MapRenderer.missingFiles++;
							ready = 0;
						}
					}
					if (TileData.landscapeFileIds[index] != -1
							&& VertexNormal.objectData[index] == null) {
						// Object files are fetched through the encrypted path with that region's
						// key from MapGrid.regionKeys, at the same index.
						VertexNormal.objectData[index] = CacheIndex.mapIndex.getEncryptedFile(MapGrid.regionKeys[index],
								-2353, 0, TileData.landscapeFileIds[index]);
						if (VertexNormal.objectData[index] == null) {
							ready = 0;
							MapRenderer.missingFiles++;
						}
					}
					index++;
					indexGo = 1;
				}
			}
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, "n.A(" + mode + ')');
		}
	}

	/**
	 * Only stores the seven values; it performs no loading.
	 */
	MapLoader(int levelIndex, int planeLevel, int sizeX, int sizeY,
			int centerX, int fileId, boolean fullLoad) {
		try {
			this.sizeX = sizeX;
			this.sizeY = sizeY;
			this.centerX = centerX;
			this.levelIndex = levelIndex;
			this.fullLoad = fullLoad;
			this.planeLevel = planeLevel;
			this.fileId = fileId;
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, "n.<init>(" + levelIndex + ',' + planeLevel
					+ ',' + sizeX + ',' + sizeY + ',' + centerX + ',' + fileId
					+ ',' + fullLoad + ')');
		}
	}

	int sizeY;
	/**
	 * 2048 ints; reset replaces this array with null.
	 */
	static int[] tileFlags = new int[2048];
	static BaseSprite loader;
	static StringNode emptyText = configMessage;
	static StringNode loadingText = TextFactory.create(34, "l");
	int levelIndex;
	/**
	 * Holds up to 1000 byte arrays; reset drops the whole table.
	 */
	static byte[][] mapArchives = new byte[1000][];
	int fileId;
	static int counter2;
	static StringNode labelText = TextFactory.create(47, "(Z");
	static int loadCount;
	static InputHandler ticker = new InputHandler();
	static int bitAnd(int a, int b) {
		try {
			return a & b;
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, "n.E(" + a + ',' + b + ')');
		}
	}

	// Empties the model cache and both 32-entry key tables.
	static final void clearTables(int mode) {
		// Animated models are drained before the tables are zeroed, and TileProcessor.count
		// returns to 0 at the end.
		int gate = client.flowFlag;
		try {
			clearCount++;
			AnimationCache.animatedModels.drainQueue(-1);
			int row = 0;
			int rowGo;
			if (gate != 0)
				rowGo = 0;
			else
				rowGo = 1;
			while (true) {
				if (rowGo != 0) {
					// ~row <= -33 is row >= 32, so indexes 0 to 31 of RecentKeys.keys are zeroed
					// before RecentStamps.stamps.
					if (~row <= -33) {
						int col = 0;
						int colGo;
						if (gate != 0)
							colGo = 0;
						else
							colGo = 1;
						while (true) {
							if (colGo != 0) {
								if (~col <= -33) {
									TileProcessor.count = 0;
									// activeText is dropped only for modes of -80 or higher; lower
									// modes keep it.
									if (mode >= -80)
										activeText = null;
									return;
								}
								colGo = 0;
							} else {
								RecentStamps.stamps[col] = 0L;
								col++;
								colGo = 1;
							}
						}
					}
					rowGo = 0;
				} else {
					RecentKeys.keys[row] = 0L;
					row++;
					rowGo = 1;
				}
			}
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, "n.B(" + mode + ')');
		}
	}

	static int errorCount;
	/**
	 * Created with 4096 as its size argument; reset sets it to null.
	 */
	static Cache bufferPool = new Cache(4096);
	// Prints the error and sends it to the server's error page.
	static final void reportError(String message, Throwable cause,
			byte code) {
		int gate = client.flowFlag;
		try {
			errorCount++;
			// Any exception while formatting, connecting or reading is swallowed, so reporting
			// never raises an error into the caller.
			try {
				String text = "";
				// The text is the formatted cause, then " | ", then the message, with the
				// separator added only when both are present; with neither, the text is empty.
				if (cause != null) {
					text = ErrorFormatter.format(cause, (byte) 80);
				}
				if (message != null) {
					if (cause != null)
						text = String.valueOf(text) + " | ";
					text = String.valueOf(text) + message;
				}
				System.out.println("Error: " + text);
				// ':' becomes '.' and '@', '&' and '#' become '_' so the text cannot break the
				// query string, where '&' separates parameters and '#' starts a fragment.
				String safeText = text.replace(':', '.').replace('@', '_')
						.replace('&', '_').replace('#', '_');
				// The request goes to clienterror.ws relative to the applet's code base and
				// carries the build, name hash and both version numbers ahead of the error text.
				UrlRequest response = Platform.signlink.openUrl(new URL(
						Platform.signlink.applet.getCodeBase(),
						"clienterror.ws?c=" + MapObject.clientBuild + "&u="
								+ StringNode.nameHash + "&v1=" + SystemInfo.firstVersion + "&v2="
								+ SystemInfo.secondVersion + "&e=" + safeText), 1048576);
				int more;
				if (gate != 0)
					more = 0;
				else
					more = 1;
				// Status 0 means pending, so the loop sleeps 1 ms between checks. Status 1 gives a
				// stream that is read once and closed; any other nonzero status ends the wait
				// without reading.
				while (true) {
					if (more != 0) {
						if (~response.status != -1) {
							if (response.status == 1) {
								FilterInputStream stream = (DataInputStream) response.result;
								stream.read();
								stream.close();
							}
							break;
						}
						more = 0;
						continue;
					}
					TimeUtil.sleep(1L, 117);
					more = 1;
				}
			} catch (Exception ignored) {
			}
			int unused = -24 % ((code - -30) / 38);
		} catch (RuntimeException ex) {
			throw ex;
		}
	}

	/**
	 * Static order puts this before activeText, so activeText begins holding this same node.
	 */
	private static StringNode retryText = TextFactory
			.create(68, "Try again in 60 secs)3)3)3");
	int sizeX;
	static StringNode activeText = retryText;
	/**
	 * Starts at -1.
	 */
	static int lastPlane = -1;
}
