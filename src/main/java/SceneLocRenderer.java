/*
 * Places map locations into a scene by shape type and rotation, and draws a tree of interface
 * components by opcode; the other methods service a shared block read/write queue and do a few
 * small static jobs. placeLoc reads four corner heights from TileHeights, hands a model or Config
 * to Scene, and writes ShadowMap.shadowGrid, MinimapState.shadowFlags and the CollisionMap for
 * solid or shadow-casting shapes. drawWidgetTree recurses from a parent id into the components
 * whose groupId equals it. It shares its drag rules with updateScrollWidget through
 * InteractionState.activeTarget, Buffer.dirtyFlag and NetworkClient.timerTicks. run takes requests
 * from PendingQueue.cacheBuffer, does block writes itself and queues block reads on
 * BufferPool.writeQueue, which drainPendingRequests empties; both hold the
 * PendingQueue.cacheBuffer lock only while touching a queue.
 */
import java.awt.Frame;

final class SceneLocRenderer implements Runnable {
	/**
	 * Allocated with 500 entries by the static block and set to null by clearCaches(0).
	 */
	static int[] indexBuffer;
	/**
	 * Incremented once per placeLoc call, before any early return.
	 */
	static int buildCount;
	/**
	 * Incremented once per markSpecialWidget call.
	 */
	static int updateCount;

	/**
	 * Adds one location to the scene: it loads the definition for locId, picks a branch by type
	 * (22, then 10 and 11, 12 to 21, 0, 1, 2, 3, 9, and 4 to 8), builds the renderable and
	 * registers it with scene, then updates shadow and collision data where that type has them.
	 * Types 4 to 8 skip the collision map.
	 */
	final static void placeLoc(Scene scene, int locId, int x, int y, int level, byte flags, int type, CollisionMap collisionMap, int rotation) {
		// Read once per call. With it at 0, each labelled block acts as a plain if/else and every
		// "break" is taken; with any other value control falls on into the later alternative as
		// well, often replacing the value just built.
		int clientFlag = client.flowFlag;
		try {
			buildCount++;
			// The ~v == -(n + 1) tests in this file equal v == n, so here the tile's level-0 flag
			// bit 2 must be clear. Only then, in low detail, the location is dropped if bit 0x10
			// is set on its own level or readFlags for the tile differs from
			// ErrorReporter.flagValue.
			if (DetailSettings.lowDetail && ~(SceneFlags.tileFlags[0][x][y] & 2) == -1) {
				if ((SceneFlags.tileFlags[level][x][y] & 0x10) != 0) {
					return;
				}
				if (~client.readFlags(y, true, x, level) != ~ErrorReporter.flagValue) {
					return;
				}
			}
			if (flags < 38) {
				retryWaitText = null;
			}
			// Keeps FileCache.sizeLimit at the lowest level passed in so far; this method only
			// ever lowers it.
			if (FileCache.sizeLimit > level) {
				FileCache.sizeLimit = level;
			}
			// Corner heights of the tile: A is (x+1, y+1), B is (x, y), C is (x+1, y) and D is (x,
			// y+1). Reading x + 1 and y + 1 needs the tile to lie inside the height array's last
			// row and column.
			int cornerA = TileHeights.values[level][x + 1][y + 1];
			int cornerB = TileHeights.values[level][x][y];
			int cornerC = TileHeights.values[level][x + 1][y];
			// Packs the tile and location id into one key: x + (y << 7) + (locId << 14) +
			// 0x40000000. For x 5, y 3, locId 2 that is 5 + 384 + 32768 + 1073741824. Location id
			// is read back with (key >> 14) & 0x7fff in the type 5 branch.
			int posA = (y << -1206147001) + x - (-(locId << -364080594) - 1073741824);
			// Second key: type in the low six bits, rotation shifted left by 6. Rotation 3, type
			// 10 gives 192 + 10 = 202.
			int posB = (rotation << 1820867974) + type;
			int cornerD = TileHeights.values[level][x][y + 1];
			LocDefinition locDef = FileBuffer.loadDefinition(locId, (byte) 76);
			// Addition binds tighter than the shift, so this is the sum of all four corners
			// divided by 4; heights 100, 120, 140 and 160 give 520 >> 2 = 130.
			int avgHeight = cornerB - -cornerC + (cornerA + cornerD) >> 728295842;
			if (locDef.mapIconId == 1) {
				posB += 256;
			}
			// flagState 0 sets the key's sign bit, adding Integer.MIN_VALUE with wrap-around.
			if (~locDef.flagState == -1) {
				posA += Integer.MIN_VALUE;
			}
			if (locDef.hasChildren((byte) -103)) {
				LocUpdater.updateChildLocs(locDef, true, rotation, level, y, x);
			}
			Renderable renderable;
			// Type 22 goes to scene.addDecoration and never reaches the shadow grid.
			if (type == 22) {
				// In low detail a type 22 with flagState 0 is dropped unless needsRebuild is set.
				if (DetailSettings.lowDetail && (locDef.flagState == 0) && !locDef.needsRebuild) {
					return;
				}
				build: {
					// A rotated model is built straight away only when textureB is -1 and there
					// are no childIds; otherwise a Config is built that takes the same id, type,
					// rotation and corners.
					if (locDef.textureB == -1 && locDef.childIds == null) {
						renderable = locDef.getRotatedModel(22, rotation, cornerC, 125, cornerD, cornerB, cornerA);
						if (clientFlag == 0) {
							break build;
						}
					}
					renderable = new Config(locId, 22, rotation, cornerB, cornerC, cornerA, cornerD, locDef.textureB, true, null);
				}
				scene.addDecoration(level, x, y, avgHeight, renderable, posA, posB);
				// Only definitions with flagState 1 mark this tile, with the single flag value
				// 2097152.
				if (locDef.visibleOnMinimap && ~locDef.flagState == -2 && collisionMap != null) {
					collisionMap.setBlockedFlag(x, y, 2097152);
				}
				return;
			}
			// Types 10 and 11 share this branch; the leading test is type == 10.
			if ((~type == -11) || (type == 11)) {
				build: {
					if (~locDef.textureB == 0 && locDef.childIds == null) {
						renderable = locDef.getRotatedModel(10, rotation, cornerC, 110, cornerD, cornerB, cornerA);
						if (clientFlag == 0) {
							break build;
						}
					}
					renderable = new Config(locId, 10, rotation, cornerB, cornerC, cornerA, cornerD, locDef.textureB, true, null);
				}
				if (renderable != null) {
					int extraFlags = 0;
					// Type 11 adds 256 to the flags passed to checkVisibleSpan.
					if (~type == -12) {
						extraFlags += 256;
					}
					int rowStart;
					int rowEnd;
					// With clientFlag 0, rotation 1 or 3 makes scale the x extent and
					// multiplier the y extent. Other rotations use them the other way round.
					if (~rotation == -2 || ~rotation == -4) {
						rowStart = locDef.scale;
						rowEnd = locDef.multiplier;
						if (clientFlag != 0) {
							rowEnd = locDef.scale;
							rowStart = locDef.multiplier;
						}
					} else {
						rowEnd = locDef.scale;
						rowStart = locDef.multiplier;
					}
					// Shadows are written only when the scene accepted the location and it is
					// solid.
					if (scene.checkVisibleSpan(level, x, y, avgHeight, rowStart, rowEnd, renderable, extraFlags, posA, posB) && locDef.solid) {
						Model model;
						// Shadows need a Model, so when renderable is a Config a model is fetched
						// again for type 10 at the same rotation.
						if (!(renderable instanceof Model)) {
							model = locDef.getRotatedModel(10, rotation, cornerC, 118, cornerD, cornerB, cornerA);
							if (clientFlag != 0) {
								model = (Model) renderable;
							}
						} else {
							model = (Model) renderable;
						}
						if (model != null) {
							// while the flow flag is set, each loop runs its first pass before testing its bound
							int stepX = 0;
							boolean checkX = clientFlag == 0;
							while (!checkX || stepX <= rowStart) {
								int stepY = 0;
								boolean checkY = clientFlag == 0;
								while (!checkY || stepY <= rowEnd) {
									// Shade is a quarter of the model radius, capped at 30: radius
									// 100 gives 25, radius 160 gives 40, which is cut to 30.
									int shade = model.getRadius() / 4;
									if (~shade < -31) {
										shade = 30;
									}
									// The two inverted values flip the order, so this is
									// shadowGrid < shade: a cell only ever rises, to the largest
									// shade of the locations over it. Both loops include their
									// bound, so a 1 by 1 footprint writes the 2 by 2 cells from
									// (x, y) to (x+1, y+1).
									if (~ShadowMap.shadowGrid[level][stepX + x][y + stepY] > ~shade) {
										ShadowMap.shadowGrid[level][stepX + x][y + stepY] = (byte) shade;
									}
									stepY++;
									checkY = true;
								}
								stepX++;
								checkX = true;
							}
						}
					}
				}
				// Block flags are added whether or not the scene accepted the location or a model
				// was built.
				if (locDef.visibleOnMinimap && collisionMap != null) {
					collisionMap.addBlockFlags(locDef.multiplier, rotation, locDef.scale, locDef.interactive, -4, y, x);
				}
				return;
			}
			// Types 12 to 21 reach here, since 22 has already returned, and are registered over a
			// single tile.
			if (type >= 12) {
				build: {
					if (locDef.textureB == -1 && locDef.childIds == null) {
						renderable = locDef.getRotatedModel(type, rotation, cornerC, 6, cornerD, cornerB, cornerA);
						if (clientFlag == 0) {
							break build;
						}
					}
					renderable = new Config(locId, type, rotation, cornerB, cornerC, cornerA, cornerD, locDef.textureB, true, null);
				}
				scene.checkVisibleSpan(level, x, y, avgHeight, 1, 1, renderable, 0, posA, posB);
				// The tests read as type >= 12, type <= 17 and type != 13, so types 12, 14, 15, 16
				// and 17 merge flag value 2340 into the tile's minimap shadow flags, on levels
				// above 0 only.
				if ((~type <= -13) && (~type >= -18) && ~type != -14 && level > 0) {
					MinimapState.shadowFlags[level][x][y] = IntHashMap.combineFlags(MinimapState.shadowFlags[level][x][y], 2340);
				}
				if (locDef.visibleOnMinimap && collisionMap != null) {
					collisionMap.addBlockFlags(locDef.multiplier, rotation, locDef.scale, locDef.interactive, -4, y, x);
				}
				return;
			}
			// Type 0: one wall along one edge of the tile, with its offset from
			// Locations.tileOffsets by rotation.
			if (~type == -1) {
				build: {
					if (~locDef.textureB == 0 && locDef.childIds == null) {
						renderable = locDef.getRotatedModel(0, rotation, cornerC, 107, cornerD, cornerB, cornerA);
						if (clientFlag == 0) {
							break build;
						}
					}
					renderable = new Config(locId, 0, rotation, cornerB, cornerC, cornerA, cornerD, locDef.textureB, true, null);
				}
				scene.addWallObject(level, x, y, avgHeight, renderable, null, Locations.tileOffsets[rotation], 0, posA, posB);
				walls: {
					// Each rotation marks the two grid cells along one edge with 50 when solid and
					// merges 585 or 1170 into one tile when castsShadow. Rotation 0 uses (x, y)
					// and (x, y+1) with 585 at (x, y).
					if (rotation == 0) {
						if (locDef.solid) {
							ShadowMap.shadowGrid[level][x][y] = 50;
							ShadowMap.shadowGrid[level][x][1 + y] = 50;
						}
						if (!locDef.castsShadow) {
							break walls;
						}
						MinimapState.shadowFlags[level][x][y] = IntHashMap.combineFlags(MinimapState.shadowFlags[level][x][y], 585);
						if (clientFlag == 0) {
							break walls;
						}
					}
					// Rotation 1 jumps to the last block: cells (x, y+1) and (x+1, y+1), flag 1170
					// at (x, y+1). Rotation 2 uses the middle block: (x+1, y) and (x+1, y+1), 585
					// at (x+1, y). Rotation 3 uses (x, y) and (x+1, y), 1170 at (x, y).
					if (rotation != 1) {
						if (rotation != 2) {
							if (rotation != 3) {
								break walls;
							}
							if (locDef.solid) {
								ShadowMap.shadowGrid[level][x][y] = 50;
								ShadowMap.shadowGrid[level][x - -1][y] = 50;
							}
							if (!locDef.castsShadow) {
								break walls;
							}
							MinimapState.shadowFlags[level][x][y] = IntHashMap.combineFlags(MinimapState.shadowFlags[level][x][y], 1170);
							if (clientFlag == 0) {
								break walls;
							}
						}
						if (locDef.solid) {
							ShadowMap.shadowGrid[level][1 + x][y] = 50;
							ShadowMap.shadowGrid[level][x - -1][1 + y] = 50;
						}
						if (!locDef.castsShadow) {
							break walls;
						}
						MinimapState.shadowFlags[level][1 + x][y] = IntHashMap.combineFlags(MinimapState.shadowFlags[level][1 + x][y], 585);
						if (clientFlag == 0) {
							break walls;
						}
					}
					if (locDef.solid) {
						ShadowMap.shadowGrid[level][x][y + 1] = 50;
						ShadowMap.shadowGrid[level][1 + x][y - -1] = 50;
					}
					if (locDef.castsShadow) {
						MinimapState.shadowFlags[level][x][1 + y] = IntHashMap.combineFlags(MinimapState.shadowFlags[level][x][1 + y], 1170);
					}
				}
				if (locDef.visibleOnMinimap && collisionMap != null) {
					collisionMap.addWallFlags(123, locDef.interactive, type, y, x, rotation);
				}
				// A sizeOffset other than 16 makes the scene rescale what was just placed on the
				// tile.
				if (locDef.sizeOffset != 16) {
					scene.scaleLocation(level, x, y, locDef.sizeOffset);
				}
				return;
			}
			// Type 1: offsets come from Interpolator.orientationTable, and a solid definition
			// marks one grid cell, chosen by rotation.
			if (~type == -2) {
				build: {
					if (~locDef.textureB == 0 && locDef.childIds == null) {
						renderable = locDef.getRotatedModel(1, rotation, cornerC, 123, cornerD, cornerB, cornerA);
						if (clientFlag == 0) {
							break build;
						}
					}
					renderable = new Config(locId, 1, rotation, cornerB, cornerC, cornerA, cornerD, locDef.textureB, true, null);
				}
				scene.addWallObject(level, x, y, avgHeight, renderable, null, Interpolator.orientationTable[rotation], 0, posA, posB);
				shade: {
					// Rotation 0 marks (x, y+1); 1 goes to (x+1, y+1); 2 marks (x+1, y); 3 marks
					// (x, y). Other rotations mark nothing.
					if (locDef.solid) {
						if (rotation != 0) {
							if (~rotation != -2) {
								if (~rotation == -3) {
									ShadowMap.shadowGrid[level][x - -1][y] = 50;
									if (clientFlag == 0) {
										break shade;
									}
								}
								if (rotation != 3) {
									break shade;
								}
								ShadowMap.shadowGrid[level][x][y] = 50;
								if (clientFlag == 0) {
									break shade;
								}
							}
							ShadowMap.shadowGrid[level][1 + x][y + 1] = 50;
							if (clientFlag != 0) {
								ShadowMap.shadowGrid[level][x][1 + y] = 50;
							}
						} else {
							ShadowMap.shadowGrid[level][x][1 + y] = 50;
						}
					}
				}
				if (locDef.visibleOnMinimap && collisionMap != null) {
					collisionMap.addWallFlags(79, locDef.interactive, type, y, x, rotation);
				}
				return;
			}
			// Type 2 registers two pieces in one wall slot: the first built with rotation + 4, the
			// second with the next rotation.
			if (~type == -3) {
				// Subtraction binds tighter than &, so this is (rotation + 1) & 3; rotation 3
				// gives 0.
				int otherRot = 3 & rotation - -1;
				Renderable secondRenderable;
				if (locDef.textureB != -1 || locDef.childIds != null) {
					renderable = new Config(locId, 2, 4 + rotation, cornerB, cornerC, cornerA, cornerD, locDef.textureB, true, null);
					secondRenderable = new Config(locId, 2, otherRot, cornerB, cornerC, cornerA, cornerD, locDef.textureB, true, null);
					if (clientFlag != 0) {
						renderable = locDef.getRotatedModel(2, 4 - -rotation, cornerC, -31, cornerD, cornerB, cornerA);
						secondRenderable = locDef.getRotatedModel(2, otherRot, cornerC, -88, cornerD, cornerB, cornerA);
					}
				} else {
					renderable = locDef.getRotatedModel(2, 4 - -rotation, cornerC, -31, cornerD, cornerB, cornerA);
					secondRenderable = locDef.getRotatedModel(2, otherRot, cornerC, -88, cornerD, cornerB, cornerA);
				}
				scene.addWallObject(level, x, y, avgHeight, renderable, secondRenderable, Locations.tileOffsets[rotation], Locations.tileOffsets[otherRot], posA, posB);
				// Type 2 only merges minimap shadow flags: rotation 0 puts 585 on (x, y) and 1170
				// on (x, y+1); 1 puts 1170 on (x, y+1) and 585 on (x+1, y); 2 puts 585 on (x+1, y)
				// and 1170 on (x, y); 3 puts both on (x, y).
				shadow: {
					if (locDef.castsShadow) {
						if (rotation != 0) {
							if (rotation == 1) {
								MinimapState.shadowFlags[level][x][y - -1] = IntHashMap.combineFlags(MinimapState.shadowFlags[level][x][y - -1], 1170);
								MinimapState.shadowFlags[level][1 + x][y] = IntHashMap.combineFlags(MinimapState.shadowFlags[level][1 + x][y], 585);
								if (clientFlag == 0) {
									break shadow;
								}
							}
							if (rotation == 2) {
								MinimapState.shadowFlags[level][x + 1][y] = IntHashMap.combineFlags(MinimapState.shadowFlags[level][x + 1][y], 585);
								MinimapState.shadowFlags[level][x][y] = IntHashMap.combineFlags(MinimapState.shadowFlags[level][x][y], 1170);
								if (clientFlag == 0) {
									break shadow;
								}
							}
							if (rotation != 3) {
								break shadow;
							}
							MinimapState.shadowFlags[level][x][y] = IntHashMap.combineFlags(MinimapState.shadowFlags[level][x][y], 1170);
							MinimapState.shadowFlags[level][x][y] = IntHashMap.combineFlags(MinimapState.shadowFlags[level][x][y], 585);
							if (clientFlag == 0) {
								break shadow;
							}
						}
						MinimapState.shadowFlags[level][x][y] = IntHashMap.combineFlags(MinimapState.shadowFlags[level][x][y], 585);
						MinimapState.shadowFlags[level][x][y + 1] = IntHashMap.combineFlags(MinimapState.shadowFlags[level][x][y + 1], 1170);
					}
				}
				if (locDef.visibleOnMinimap && collisionMap != null) {
					collisionMap.addWallFlags(-121, locDef.interactive, type, y, x, rotation);
				}
				if (locDef.sizeOffset != 16) {
					scene.scaleLocation(level, x, y, locDef.sizeOffset);
				}
				return;
			}
			// Type 3 marks one grid cell when solid: (x, y+1), (x+1, y+1), (x+1, y) or (x, y) for
			// rotations 0 to 3.
			if (type == 3) {
				if (locDef.textureB != -1 || locDef.childIds != null) {
					renderable = new Config(locId, 3, rotation, cornerB, cornerC, cornerA, cornerD, locDef.textureB, true, null);
					if (clientFlag != 0) {
						renderable = locDef.getRotatedModel(3, rotation, cornerC, -10, cornerD, cornerB, cornerA);
					}
				} else {
					renderable = locDef.getRotatedModel(3, rotation, cornerC, -10, cornerD, cornerB, cornerA);
				}
				scene.addWallObject(level, x, y, avgHeight, renderable, null, Interpolator.orientationTable[rotation], 0, posA, posB);
				if (locDef.solid) {
					if (rotation == 0) {
						ShadowMap.shadowGrid[level][x][y + 1] = 50;
					} else if (~rotation == -2) {
						ShadowMap.shadowGrid[level][x - -1][y + 1] = 50;
					}
					if (~rotation == -3) {
						ShadowMap.shadowGrid[level][x - -1][y] = 50;
					}
					if (~rotation == -4) {
						ShadowMap.shadowGrid[level][x][y] = 50;
						if (clientFlag != 0) {
							ShadowMap.shadowGrid[level][x][y + 1] = 50;
						}
					}
				}
				if (locDef.visibleOnMinimap && collisionMap != null) {
					collisionMap.addWallFlags(-113, locDef.interactive, type, y, x, rotation);
				}
				return;
			}
			// Type 9 takes one tile, like types 12 to 21, but merges no minimap shadow flags.
			if (type == 9) {
				build: {
					if (locDef.textureB == -1 && locDef.childIds == null) {
						renderable = locDef.getRotatedModel(type, rotation, cornerC, 8, cornerD, cornerB, cornerA);
						if (clientFlag == 0) {
							break build;
						}
					}
					renderable = new Config(locId, type, rotation, cornerB, cornerC, cornerA, cornerD, locDef.textureB, true, null);
				}
				scene.checkVisibleSpan(level, x, y, avgHeight, 1, 1, renderable, 0, posA, posB);
				if (locDef.visibleOnMinimap && collisionMap != null) {
					collisionMap.addBlockFlags(locDef.multiplier, rotation, locDef.scale, locDef.interactive, -4, y, x);
				}
				return;
			}
			// For the types below, which build their models at rotation 0, the four corner heights
			// are cycled by rotation. For rotation 1, D takes A, A takes C, C takes B and B takes
			// the old D; rotation 2 swaps D with C and A with B.
			if (locDef.hasAnimation) {
				if (rotation == 1) {
					int swap = cornerD;
					cornerD = cornerA;
					cornerA = cornerC;
					cornerC = cornerB;
					cornerB = swap;
				}
				if (rotation == 2) {
					int swap = cornerD;
					cornerD = cornerC;
					cornerC = swap;
					int swap2 = cornerA;
					cornerA = cornerB;
					cornerB = swap2;
				}
				if (rotation == 3) {
					int swap = cornerD;
					cornerD = cornerB;
					cornerB = cornerC;
					cornerC = cornerA;
					cornerA = swap;
				}
			}
			// Type 4 carries rotation as 512 * rotation to addLocation, with both position offsets
			// at 0.
			if (~type == -5) {
				if (locDef.textureB != -1 || locDef.childIds != null) {
					renderable = new Config(locId, 4, 0, cornerB, cornerC, cornerA, cornerD, locDef.textureB, true, null);
					if (clientFlag != 0) {
						renderable = locDef.getRotatedModel(4, 0, cornerC, -72, cornerD, cornerB, cornerA);
					}
				} else {
					renderable = locDef.getRotatedModel(4, 0, cornerC, -72, cornerD, cornerB, cornerA);
				}
				scene.addLocation(level, x, y, avgHeight, renderable, Locations.tileOffsets[rotation], 512 * rotation, 0, 0, posA, posB);
				return;
			}
			// Type 5 pushes the location off the tile edge by the sizeOffset of any wall already
			// on the tile.
			if (~type == -6) {
				int packed = scene.getWallTypeId(level, x, y);
				int scaleSize = 16;
				// A wall key above 0 is decoded with the same layout as posA to reload the wall's
				// definition; with none, scale stays 16.
				if (~packed < -1) {
					scaleSize = FileBuffer.loadDefinition(0x7fff & packed >> -386714322, (byte) 76).sizeOffset;
				}
				if (locDef.textureB != -1 || locDef.childIds != null) {
					renderable = new Config(locId, 4, 0, cornerB, cornerC, cornerA, cornerD, locDef.textureB, true, null);
					if (clientFlag != 0) {
						renderable = locDef.getRotatedModel(4, 0, cornerC, 111, cornerD, cornerB, cornerA);
					}
				} else {
					renderable = locDef.getRotatedModel(4, 0, cornerC, 111, cornerD, cornerB, cornerA);
				}
				// Offsets are the per-rotation tables times scale: with scale 16 and a table entry
				// of 1, the offset is 16.
				int scaleX = Camera.tileOffsetX[rotation] * scaleSize;
				int scaleZ = scaleSize * TextFactory.tileOffsetZ[rotation];
				scene.addLocation(level, x, y, avgHeight, renderable, Locations.tileOffsets[rotation], 512 * rotation, scaleX, scaleZ, posA, posB);
				return;
			}
			// Type 6 passes 256 and the bare rotation, not 512 * rotation.
			if (~type == -7) {
				if (locDef.textureB != -1 || locDef.childIds != null) {
					renderable = new Config(locId, 4, 0, cornerB, cornerC, cornerA, cornerD, locDef.textureB, true, null);
					if (clientFlag != 0) {
						renderable = locDef.getRotatedModel(4, 0, cornerC, -80, cornerD, cornerB, cornerA);
					}
				} else {
					renderable = locDef.getRotatedModel(4, 0, cornerC, -80, cornerD, cornerB, cornerA);
				}
				scene.addLocation(level, x, y, avgHeight, renderable, 256, rotation, 0, 0, posA, posB);
			} else if (type == 7) {
				if (~locDef.textureB == 0 && locDef.childIds == null) {
					renderable = locDef.getRotatedModel(4, 0, cornerC, 118, cornerD, cornerB, cornerA);
					if (clientFlag == 0) {
						scene.addLocation(level, x, y, avgHeight, renderable, 512, rotation, 0, 0, posA, posB);
						return;
					}
				}
				renderable = new Config(locId, 4, 0, cornerB, cornerC, cornerA, cornerD, locDef.textureB, true, null);
				scene.addLocation(level, x, y, avgHeight, renderable, 512, rotation, 0, 0, posA, posB);
			} else if (~type == -9) {
				if (locDef.textureB != -1 || locDef.childIds != null) {
					renderable = new Config(locId, 4, 0, cornerB, cornerC, cornerA, cornerD, locDef.textureB, true, null);
					if (clientFlag != 0) {
						renderable = locDef.getRotatedModel(4, 0, cornerC, -127, cornerD, cornerB, cornerA);
					}
				} else {
					renderable = locDef.getRotatedModel(4, 0, cornerC, -127, cornerD, cornerB, cornerA);
				}
				scene.addLocation(level, x, y, avgHeight, renderable, 768, rotation, 0, 0, posA, posB);
			}
		} catch (RuntimeException e1) {
			// Rethrows with the arguments in the message, writing only null or {...} for object
			// arguments.
			throw ErrorWrapper.wrapException(e1,
					"bc.E("
							+ (scene != null ? "{...}" : "null") + ',' + locId + ',' + x + ',' + y + ',' + level + ',' + flags
							+ ',' + type + ','
							+ (collisionMap != null ? "{...}" : "null") + ',' + rotation + ')');
		}
	}

	static int pruneCount;

	/**
	 * Returns 19 after counting the call. The division throws ArithmeticException when (-37 -
	 * value) / 63 is 0, which happens for value from -99 to 25; the catch then wraps it.
	 * drawWidgetTree passes -119, giving 82 / 63 = 1, so no throw.
	 */
	final static int probe(int value) {
		try {
			pruneCount++;
			int unused = -40 % ((-37 - value) / 63);
			return 19;
		} catch (RuntimeException e1) {
			throw ErrorWrapper.wrapException(e1, "bc.I(" + value + ')');
		}
	}

	static StringNode promptText = TextFactory.create(-119,
			"Um ein neues Spielkonto zu erstellen)1 m-Ussen Sie");
	static BaseSprite sceneCache;
	static StringNode connectErrorText;
	static BufferPool[][][] tileCache;
	static int taskCount;
	static int phase;
	static StringNode loadingText;
	static InputState activeSprite;
	static StringNode[] labelTexts;
	static volatile boolean running;
	static int lastIndex;
	static BitmapFont activeCanvas;
	static PendingQueue requestQueue;
	static int runCount;
	static int refreshCount;
	private static StringNode inputHandlerText;
	static int drawCount;
	static int clickCount;
	static Frame frame;
	static StringNode activeText;
	static int scanCount;
	private static StringNode retryWaitText;
	static StringNode quickChatDescLText;

	static {
		// The tile cache holds 4 levels of 104 by 104 entries.
		indexBuffer = new int[500];
		tileCache = new BufferPool[4][104][104];
		connectErrorText = TextFactory.create(-85, "Die Verbindung konnte");
		phase = 0;
		labelTexts = new StringNode[5];
		loadingText = TextFactory.create(-99, "Lade Benutzeroberfl-=che )2 ");
		running = true;
		lastIndex = -1;
		inputHandlerText = TextFactory.create(-78, "Loaded input handler");
		// activeText and inputHandlerText refer to the same object, as do quickChatDescLText and
		// retryWaitText below; setting one field to null leaves the other set.
		activeText = inputHandlerText;
		requestQueue = new PendingQueue(20);
		retryWaitText = TextFactory.create(25,
				"Please wait 5 minutes before trying again)3");
		quickChatDescLText = retryWaitText;
	}

	/**
	 * Returns how many of the nineteen names below exist in archive under GameState.mediaIndex,
	 * from 0 to 19; each name counts once, so a missing entry just lowers the count.
	 */
	final static int countPresentFlags(boolean verbose, Archive archive) {
		try {
			int count = 0;
			scanCount++;
			if (archive.hasEntry(GameState.mediaIndex, ClientStateHandler.loadingScrollLabel, (byte) 42)) {
				count++;
			}
			if (archive.hasEntry(GameState.mediaIndex, RegionData.chatBackName, (byte) 42)) {
				count++;
			}
			if (archive.hasEntry(GameState.mediaIndex, FileCache.mapbackArchiveName, (byte) 42)) {
				count++;
			}
			if (archive.hasEntry(GameState.mediaIndex, GameState.gameStateKey, (byte) 42)) {
				count++;
			}
			if (archive.hasEntry(GameState.mediaIndex, NameTable.baseName, (byte) 42)) {
				count++;
			}
			if (archive.hasEntry(GameState.mediaIndex, MapFlags.baseName, (byte) 42)) {
				count++;
			}
			if (archive.hasEntry(GameState.mediaIndex, Layout.borderName, (byte) 42)) {
				count++;
			}
			if (archive.hasEntry(GameState.mediaIndex, FrameNames.borderName, (byte) 42)) {
				count++;
			}
			if (archive.hasEntry(GameState.mediaIndex, TitleScreen.backRightImage, (byte) 42)) {
				count++;
			}
			if (archive.hasEntry(GameState.mediaIndex, ModelDefinition.backRight2, (byte) 42)) {
				count++;
			}
			if (archive.hasEntry(GameState.mediaIndex, Layer.borderName, (byte) 42)) {
				count++;
			}
			if (archive.hasEntry(GameState.mediaIndex, Interpolator.borderName, (byte) 42)) {
				count++;
			}
			if (archive.hasEntry(GameState.mediaIndex, LinkedListHolder.borderName, (byte) 42)) {
				count++;
			}
			if (archive.hasEntry(GameState.mediaIndex, AnimationLoader.borderName, (byte) 42)) {
				count++;
			}
			if (archive.hasEntry(GameState.mediaIndex, MinimapState.borderName, (byte) 42)) {
				count++;
			}
			if (archive.hasEntry(GameState.mediaIndex, Buffer.bufferKey, (byte) 42)) {
				count++;
			}
			if (archive.hasEntry(GameState.mediaIndex, FileCache.redstoneArchiveName, (byte) 42)) {
				count++;
			}
			if (archive.hasEntry(GameState.mediaIndex, StringNode.redstone3Name, (byte) 42)) {
				count++;
			}
			if (archive.hasEntry(GameState.mediaIndex, ByteReader.sideIconsText, (byte) 42)) {
				count++;
			}
			if (verbose) {
				placeLoc(null, -66, -97, -54, -114, (byte) -128, -29, null, 29);
			}
			return count;
		} catch (RuntimeException e1) {
			throw ErrorWrapper.wrapException(e1,
					"bc.B(" + verbose + ',' + (archive != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Empties BufferPool.writeQueue, handing each finished read to its writer. The lock is held
	 * only to take one request, so the store call runs while run may go on queuing more.
	 */
	static final void drainPendingRequests(byte check) {
		try {
			// Any check of -79 or above also clears running.
			if (check >= -79) {
				running = false;
			}
			taskCount++;
			while (true) {
				DefinitionCache request;
				synchronized (PendingQueue.cacheBuffer) {
					request = (DefinitionCache) BufferPool.writeQueue.takeNext(-4996);
				}
				// The loop ends the first time the queue is empty.
				if (request == null) {
					return;
				}
				request.writer.store((int) request.key, false, request.data, (byte) -14, request.buffer);
			}
		} catch (RuntimeException e1) {
			throw ErrorWrapper.wrapException(e1, "bc.D(" + check + ')');
		}
	}

	/**
	 * Any mode other than 0 clears only the four references above; mode 0 clears all the remaining
	 * static references too.
	 */
	public static void clearCaches(int mode) {
		try {
			connectErrorText = null;
			activeCanvas = null;
			retryWaitText = null;
			loadingText = null;
			if (mode != 0) {
				return;
			}
			requestQueue = null;
			activeText = null;
			frame = null;
			promptText = null;
			sceneCache = null;
			tileCache = null;
			labelTexts = null;
			indexBuffer = null;
			activeSprite = null;
			quickChatDescLText = null;
			inputHandlerText = null;
		} catch (RuntimeException e1) {
			throw ErrorWrapper.wrapException(e1, "bc.A(" + mode + ')');
		}
	}

	/**
	 * Moves the component being dragged: the mouse offset passes through a dead zone, the result
	 * is clamped inside the parent, and the component's scripts run. Any code but 3051 also clears
	 * activeSprite at the end.
	 */
	final static void updateScrollWidget(int code) {
		int clientFlag = client.flowFlag;
		try {
			refreshCount++;
			if (InteractionState.activeTarget != null) {
				NpcDefinition target = InteractionState.activeTarget;
				NpcDefinition parent = MapGrid.findNpc(target, 112);
				// With no parent the drag is cancelled without running any script.
				if (parent == null) {
					InteractionState.activeTarget = null;
					return;
				}
				// Counts calls during a drag; compared with target.depthOffset to decide when the
				// drag may start.
				NetworkClient.timerTicks++;
				int[] parentBounds = SceneGeometry.boundsOf(parent, code - 3161);
				int[] bounds = SceneGeometry.boundsOf(target, -123);
				int dx = TextFactory.mouseX - MapRenderer.mouseOriginX;
				int dy = -MouseState.baseY + EntityRegistry.mouseY;
				// small drags inside the dead zone are ignored until the delay has passed
				dragZone: {
					// The tests read dx > shadow, dx < -shadow, dy > shadow or dy < -shadow.
					// Beyond that zone with timerTicks above depthOffset, or once dirtyFlag is
					// set, the mouse offset is kept and dirtyFlag latches on. Example: shadow 5,
					// dx 8, timerTicks 3, depthOffset 10 still zeroes the offset.
					if ((~dx < ~target.shadow) || (~dx > ~-target.shadow) || (~target.shadow > ~dy) || (~dy > ~-target.shadow) || Buffer.dirtyFlag) {
						if (~NetworkClient.timerTicks < ~target.depthOffset || Buffer.dirtyFlag) {
							Buffer.dirtyFlag = true;
							if (clientFlag == 0) {
								break dragZone;
							}
						}
						dx = 0;
						dy = 0;
						if (clientFlag != 0) {
							dy = 0;
							dx = 0;
						}
					} else {
						dy = 0;
						dx = 0;
					}
				}
				// Offsets are relative to the parent and clamped to [0, parent size - target
				// size], lower bound first: parent width 200, target 50, raw 180 gives 150. A
				// target wider than its parent ends up with a negative offset.
				int offsetX = -parentBounds[0] + (bounds[0] - -dx);
				int offsetY = -parentBounds[1] + (bounds[1] - -dy);
				if (offsetX < 0) {
					offsetX = 0;
				}
				if (target.gridWidth + offsetX > parent.gridWidth) {
					offsetX = parent.gridWidth - target.gridWidth;
				}
				if (~offsetY > -1) {
					offsetY = 0;
				}
				if (parent.gridHeight < target.gridHeight + offsetY) {
					offsetY = -target.gridHeight + parent.gridHeight;
				}
				// tailFrames runs on every call while the drag is active.
				if (InteractionState.activeTarget.tailFrames != null && Buffer.dirtyFlag) {
					FileBuffer.runScript(target.tailFrames, offsetY, offsetX, 0, 100, target);
				}
				// When InputFlags.setCount is 0 the drag ends here and activeTarget is cleared on
				// all paths.
				if (~InputFlags.setCount == -1) {
					release: {
						// With no drag started, extraFrames runs, then the menu is shown if
						// menuSize is above 2 and either mouseButtonMode is 1 or the last slot is
						// marked. Otherwise opcode 170 runs for slot menuSize - 1 when the menu
						// has entries.
						if (!Buffer.dirtyFlag) {
							if (InteractionState.activeTarget.extraFrames != null) {
								FileBuffer.runScript(target.extraFrames, offsetY, offsetX, 0, 100, target);
							}
							if ((Buffer.mouseButtonMode == 1 || NpcDefinition.isMarkedSlot(114, -1 + Drawing.menuSize)) && ~Drawing.menuSize < -3) {
								Locations.showMenu((byte) 122);
								if (clientFlag == 0) {
									break release;
								}
							}
							if (Drawing.menuSize <= 0) {
								break release;
							}
							IsaacRandom.processOpcode(170, Drawing.menuSize - 1);
							if (clientFlag == 0) {
								break release;
							}
						}
						// A drag that did start runs frameList instead.
						if (InteractionState.activeTarget.frameList != null) {
							FileBuffer.runScript(target.frameList, offsetY, offsetX, 0, 100, target);
						}
					}
					InteractionState.activeTarget = null;
				}
			}
			if (code == 3051) {
				return;
			}
			activeSprite = null;
		} catch (RuntimeException e1) {
			throw ErrorWrapper.wrapException(e1, "bc.H(" + code + ')');
		}
	}

	/**
	 * Draws every component in widgets whose groupId equals parentId inside the clip box,
	 * recursing into children. Returns false when a needed font, sprite or model was missing (for
	 * several kinds only while Ticker.loadFailed is set), so the caller can tell that the frame is
	 * incomplete. Leaves the clip set to this call's box.
	 */
	final static boolean drawWidgetTree(int check, int clipTop, int parentId, int clipBottom, int scrollY, NpcDefinition[] widgets,
			int scrollX, int clipLeft, int hoverIndex, int clipRight) {
		int clientFlag = client.flowFlag;
		try {
			drawCount++;
			boolean ok = true;
			// A check below 109 calls probe, which only returns 19 and counts.
			if (check < 109) {
				probe(-119);
			}
			Raster2.setClip(clipLeft, clipTop, clipRight, clipBottom);
			int index = 0;
			boolean checkIndex = clientFlag == 0;
			while (!checkIndex || index < widgets.length) {
				NpcDefinition widget = widgets[index];
				draw: {
					if (widget != null && (~parentId == ~widget.groupId || clientFlag != 0)) {
						if (widget.size > 0) {
							AnimationLoader.processWidget(widget, (byte) -125);
						}
						// Screen position is clip corner plus the component's offset minus scroll:
						// clipLeft 10, width 20, scrollX 5 gives drawX 25.
						int drawY = widget.bodyWidth + clipTop - scrollY;
						int faceFlags = widget.faceFlags;
						int drawX = -scrollX + (widget.width + clipLeft);
						// The component being dragged is drawn at the same clamped offset that
						// updateScrollWidget computes, using the same dead zone, instead of its
						// stored position.
						if (widget == InteractionState.activeTarget) {
							NpcDefinition parent = MapGrid.findNpc(widget, 119);
							int[] parentBounds = SceneGeometry.boundsOf(parent, -128);
							int[] bounds = SceneGeometry.boundsOf(widget, -53);
							// faceFlags 128 gives the alpha 256 - 128 = 128 used by the
							// translucent drawing paths.
							if (!widget.isMoving) {
								faceFlags = 128;
							}
							int dx = TextFactory.mouseX - MapRenderer.mouseOriginX;
							int dy = -MouseState.baseY + EntityRegistry.mouseY;
							dragZone: {
								if (widget.shadow < dx || dx < -widget.shadow || ~dy < ~widget.shadow || ~-widget.shadow < ~dy || Buffer.dirtyFlag) {
									if (NetworkClient.timerTicks > widget.depthOffset || Buffer.dirtyFlag) {
										Buffer.dirtyFlag = true;
										if (clientFlag == 0) {
											break dragZone;
										}
									}
									dy = 0;
									dx = 0;
									if (clientFlag != 0) {
										dy = 0;
										dx = 0;
									}
								} else {
									dy = 0;
									dx = 0;
								}
							}
							int offsetY = -parentBounds[1] + (bounds[1] - -dy);
							if (offsetY < 0) {
								offsetY = 0;
							}
							int offsetX = bounds[0] - parentBounds[0] + dx;
							if (~offsetX > -1) {
								offsetX = 0;
							}
							if (~(offsetY - -widget.gridHeight) < ~parent.gridHeight) {
								offsetY = parent.gridHeight + -widget.gridHeight;
							}
							if (~parent.gridWidth > ~(offsetX + widget.gridWidth)) {
								offsetX = -widget.gridWidth + parent.gridWidth;
							}
							drawX = offsetX + parentBounds[0];
							drawY = offsetY + parentBounds[1];
						}
						// Drawing goes on unless isVisible is set and the box misses the clip
						// (right of clipRight, below clipBottom, left of clipLeft or above
						// clipTop), or isVisible and hasAlpha are both set.
						if (!(widget.isVisible && !(drawX <= Raster2.clipRight && ~Raster2.clipBottom <= ~drawY
								&& Raster2.clipLeft <= drawX + widget.gridWidth && (widget.gridHeight + drawY >= Raster2.clipTop || clientFlag != 0)))
								&& (!widget.isVisible || !widget.hasAlpha)) {
							// Opcode 0 is a container.
							if (~widget.opcode == -1) {
								// A container with hasAlpha is drawn only when matchesTarget
								// accepts this index.
								if (widget.hasAlpha && !MapRenderer.matchesTarget(hoverIndex, -4, index)) {
									break draw;
								}
								// Scroll is clamped to [0, colorIndex - gridHeight], upper bound
								// first: colorIndex 300, height 100, pitch 250 gives 200; when
								// content is shorter than the box it ends at 0.
								if (!widget.isVisible) {
									if (widget.colorIndex - widget.gridHeight < widget.pitch) {
										widget.pitch = widget.colorIndex - widget.gridHeight;
									}
									if (widget.pitch < 0) {
										widget.pitch = 0;
									}
								}
								// Children have groupId equal to this component's sizeBits; they
								// are clipped to its box and scrolled by pitch and stance. ok
								// stays false once any nested call returns false.
								ok &= drawWidgetTree(114, drawY, widget.sizeBits, widget.gridHeight + drawY, widget.pitch, widgets, widget.stance, drawX, hoverIndex,
										drawX - -widget.gridWidth);
								if (widget.subModels != null) {
									ok &= drawWidgetTree(127, drawY, widget.sizeBits, drawY - -widget.gridHeight, widget.pitch, widget.subModels, widget.stance,
											drawX, hoverIndex, drawX - -widget.gridWidth);
								}
								// Children narrowed the clip, so this call's clip is restored
								// before the bar and any later siblings are drawn.
								Raster2.setClip(clipLeft, clipTop, clipRight, clipBottom);
								if (widget.colorIndex > widget.gridHeight) {
									CameraState.drawHealthBar(widget.colorIndex, widget.gridHeight, widget.pitch, drawX - -widget.gridWidth, -102, drawY);
								}
							}
							// Opcode 1 reaches no drawing step below.
							if (~widget.opcode != -2) {
								if (widget.opcode == 2) {
									int slot = 0;
									int row = 0;
									boolean checkRow = clientFlag == 0;
									while (!checkRow || row < widget.gridHeight) {
										int column = 0;
										boolean checkColumn = clientFlag == 0;
										while (!checkColumn || column < widget.gridWidth) {
											// Cells are 32 + ambient wide and 32 + lightFlags
											// high, and slot counts across each row in turn.
											int cellX = drawX + column * (32 + widget.ambient);
											int cellY = drawY - -(row * (32 - -widget.lightFlags));
											// Reads as slot < 20: only the first 20 slots get
											// extra offsets from animOffsets and lightLevels.
											if (~slot > -21) {
												cellY += widget.animOffsets[slot];
												cellX += widget.lightLevels[slot];
											}
											cell: {
												// A tileIds entry above 0 holds item id + 1.
												if (~widget.tileIds[slot] < -1) {
													int itemId = widget.tileIds[slot] - 1;
													// A cell wholly outside the clip is skipped, except
													// the slot being dragged, which is drawn while
													// IntHashMap.textIndex is nonzero so it can follow
													// the mouse out of view.
													if ((cellX <= Raster2.clipLeft - 32 || ~cellX <= ~Raster2.clipRight || -32 + Raster2.clipTop >= cellY
															|| cellY >= Raster2.clipBottom) && (~IntHashMap.textIndex == -1 || slot != BaseBuffer.selectedIndex)) {
														break cell;
													}
													Sprite sprite;
													// The slot chosen by selectionMode 1, selectedIndex
													// and spareCounter loads its sprite with arguments
													// 0, 2 rather than 3153952, 1.
													if (Cursor.selectionMode != 1 || ~MinimapState.selectedIndex != ~slot
															|| ~SceneRenderer.spareCounter != ~widget.sizeBits) {
														sprite = SpriteLoader.loadSpriteById(widget.colors[slot], (byte) 28, false, itemId, 3153952, 1);
														if (clientFlag != 0) {
															sprite = SpriteLoader.loadSpriteById(widget.colors[slot], (byte) 28, false, itemId, 0, 2);
														}
													} else {
														sprite = SpriteLoader.loadSpriteById(widget.colors[slot], (byte) 28, false, itemId, 0, 2);
													}
													if (sprite != null) {
														// The slot being dragged is drawn half transparent
														// at the mouse offset.
														if (IntHashMap.textIndex != 0 && BaseBuffer.selectedIndex == slot
																&& ~widget.sizeBits == ~DragSource.widgetId) {
															int dragX = TextFactory.mouseX - ItemDrag.startX;
															// Reads as dragX < 5 and dragX > -5: movement of up
															// to 4 pixels either way is zeroed, and both offsets
															// stay 0 for the first 5 drag cycles.
															if (~dragX > -6 && dragX > -5) {
																dragX = 0;
															}
															int dragY = -Camera.cameraScrollX + EntityRegistry.mouseY;
															if (~dragY > -6 && dragY > -5) {
																dragY = 0;
															}
															if (client.dragCycles < 5) {
																dragY = 0;
																dragX = 0;
															}
															sprite.drawAlpha(cellX + dragX, cellY + dragY, 128);
															if (~parentId == 0) {
																break cell;
															}
															// dragging an item past the parent's edge scrolls the parent
															NpcDefinition parent = widgets[parentId & 0xffff];
															// With the item above the clip top and scroll left,
															// the parent scrolls up by scrollStep times the
															// overshoot over 3, capped at 10 * scrollStep and at
															// pitch. scrollStep 2 and 9 pixels over gives 6.
															if (~Raster2.clipTop < ~(dragY + cellY) && parent.pitch > 0) {
																int scroll = BaseSprite.scrollStep * (-dragY + (Raster2.clipTop + -cellY)) / 3;
																if (BaseSprite.scrollStep * 10 < scroll) {
																	scroll = BaseSprite.scrollStep * 10;
																}
																if (parent.pitch < scroll) {
																	scroll = parent.pitch;
																}
																Camera.cameraScrollX += scroll;
																parent.pitch -= scroll;
															}
															// Downward scroll needs the item's bottom below
															// clipBottom and pitch still under colorIndex -
															// gridHeight.
															if (~(dragY + (cellY - -32)) >= ~Raster2.clipBottom
																	|| ~parent.pitch <= ~(parent.colorIndex + -parent.gridHeight)) {
																break cell;
															}
															// Same rate and 10 * scrollStep cap, also cut to the
															// scroll left before the end.
															int scroll = BaseSprite.scrollStep * (32 + dragY + (cellY + -Raster2.clipBottom)) / 3;
															if (10 * BaseSprite.scrollStep < scroll) {
																scroll = 10 * BaseSprite.scrollStep;
															}
															if (scroll > -parent.gridHeight + parent.colorIndex + -parent.pitch) {
																scroll = -parent.gridHeight + parent.colorIndex - parent.pitch;
															}
															Camera.cameraScrollX -= scroll;
															parent.pitch += scroll;
															if (clientFlag == 0) {
																break cell;
															}
														}
														// A slot that is not selected draws plainly; the
														// selected one draws at alpha 128.
														if (~Cursor.selectionMode == -1 || ~slot != ~MinimapState.selectedIndex
																|| widget.sizeBits != SceneRenderer.spareCounter) {
															sprite.drawSprite(cellX, cellY);
															if (clientFlag == 0) {
																break cell;
															}
														}
														sprite.drawAlpha(cellX, cellY, 128);
														if (clientFlag == 0) {
															break cell;
														}
													}
													// A missing sprite for an occupied slot always
													// clears ok, whatever Ticker.loadFailed holds.
													ok = false;
													if (clientFlag == 0) {
														break cell;
													}
												}
												// An empty slot below 20 may show a sprite from
												// getSpriteFor; a missing one clears ok only while
												// Ticker.loadFailed is set.
												if (widget.modelIds != null && slot < 20) {
													Sprite sprite = widget.getSpriteFor(slot, (byte) -118);
													if (sprite == null) {
														if (Ticker.loadFailed) {
															ok = false;
															if (clientFlag != 0) {
																sprite.drawSprite(cellX, cellY);
															}
														}
													} else {
														sprite.drawSprite(cellX, cellY);
													}
												}
											}
											slot++;
											column++;
											checkColumn = true;
										}
										row++;
										checkRow = true;
									}
								}
								// Opcode 3 is a rectangle. A true checkVarConditions picks
								// slotCount, or baseHeight when hovered and baseHeight is nonzero;
								// otherwise baseLevel, or rotation when hovered and nonzero.
								if (widget.opcode == 3) {
									int slotColor;
									color: {
										if (ResourceTables.checkVarConditions(widget, (byte) -59)) {
											slotColor = widget.slotCount;
											if (!MapRenderer.matchesTarget(hoverIndex, -4, index) || ~widget.baseHeight == -1) {
												break color;
											}
											slotColor = widget.baseHeight;
											if (clientFlag == 0) {
												break color;
											}
										}
										slotColor = widget.baseLevel;
										if (MapRenderer.matchesTarget(hoverIndex, -4, index) && widget.rotation != 0) {
											slotColor = widget.rotation;
										}
									}
									// Nonzero faceFlags draws translucent with alpha 256 -
									// (faceFlags & 0xff); 64 gives 192. isSwimming picks a filled
									// box over an outline in both cases.
									if (faceFlags != 0) {
										if (!widget.isSwimming) {
											Raster2.drawRectOutline(drawX, drawY, widget.gridWidth, widget.gridHeight, slotColor, -(faceFlags & 0xff) + 256);
											if (clientFlag == 0) {
												break draw;
											}
										}
										Raster2.blendRectangle(drawX, drawY, widget.gridWidth, widget.gridHeight, slotColor, 256 + -(0xff & faceFlags));
										if (clientFlag == 0) {
											break draw;
										}
									}
									if (!widget.isSwimming) {
										Raster2.drawRect(drawX, drawY, widget.gridWidth, widget.gridHeight, slotColor);
										if (clientFlag == 0) {
											break draw;
										}
									}
									Raster2.fillRect(drawX, drawY, widget.gridWidth, widget.gridHeight, slotColor);
									if (clientFlag == 0) {
										break draw;
									}
								}
								// Opcode 4 is text in a box. A missing font skips the component,
								// and clears ok only while Ticker.loadFailed is set.
								if (~widget.opcode == -5) {
									BitmapFont font = widget.getCachedModel(false);
									if (font == null) {
										if (!Ticker.loadFailed) {
											break draw;
										}
										ok = false;
										if (clientFlag == 0) {
											break draw;
										}
									}
									StringNode text = widget.minimapIcon;
									int slotColor;
									color: {
										if (!ResourceTables.checkVarConditions(widget, (byte) -59)) {
											slotColor = widget.baseLevel;
											if (!MapRenderer.matchesTarget(hoverIndex, -4, index) || widget.rotation == 0) {
												break color;
											}
											slotColor = widget.rotation;
											if (clientFlag == 0) {
												break color;
											}
										}
										slotColor = widget.slotCount;
										if (MapRenderer.matchesTarget(hoverIndex, -4, index) && widget.baseHeight != 0) {
											slotColor = widget.baseHeight;
										}
										// In the checkVarConditions case a non-empty secondaryIcon
										// replaces the text.
										if (~widget.secondaryIcon.length(-123) < -1) {
											text = widget.secondaryIcon;
										}
									}
									// With an item in targetX the text becomes its name, or
									// nullText; the name is followed by separator and the count
									// text for animIndex unless renderMode is not 1 and animIndex
									// is 1.
									if (widget.isVisible && widget.targetX != -1) {
										ModelDefinition item = AnimationSet.get(widget.targetX, 1);
										text = item.ownerSprite;
										if (text == null) {
											text = IsaacRandom.nullText;
										}
										if (item.renderMode == 1 || widget.animIndex != 1) {
											text = Cache.concat(new StringNode[] {
												text, ZoneCheck.separator,
												MapGrid.stringForIndex(widget.animIndex, -4)
											}, true);
										}
									}
									// A typeCode 6 component matching continueState shows
									// Display.primaryFont in baseLevel colour.
									if (widget.typeCode == 6 && ~Archive.continueState == ~widget.sizeBits) {
										slotColor = widget.baseLevel;
										text = Display.primaryFont;
									}
									// At canvas width 479 two colours are swapped: 0xFFFF00
									// becomes 0x0000FF and 0x00C000 becomes 0xFFFFFF.
									if (~Raster2.canvasWidth == -480) {
										if (~slotColor == -16776961) {
											slotColor = 255;
										}
										if (~slotColor == -49153) {
											slotColor = 16777215;
										}
									}
									font.drawTextInBox(CameraState.resolveName(widget, 0, text), drawX, drawY, widget.gridWidth, widget.gridHeight, slotColor,
											widget.isRotated, widget.attackAnim, widget.idleDelay, widget.walkAnim);
									if (clientFlag == 0) {
										break draw;
									}
								}
								// Opcode 5 is a sprite. Without isVisible the sprite comes from
								// getModelFor and is drawn unscaled.
								if (~widget.opcode == -6) {
									if (!widget.isVisible) {
										Sprite sprite = widget.getModelFor(ResourceTables.checkVarConditions(widget, (byte) -59), -23772);
										if (sprite == null) {
											if (!Ticker.loadFailed) {
												break draw;
											}
											ok = false;
											if (clientFlag == 0) {
												break draw;
											}
										}
										sprite.drawSprite(drawX, drawY);
										if (clientFlag == 0) {
											break draw;
										}
									}
									Sprite sprite;
									// targetX -1 takes the component's own sprite; any other value
									// loads the item sprite for that id with animIndex, tintColor
									// and alpha.
									if (~widget.targetX == 0) {
										sprite = widget.getModelFor(false, -23772);
										if (clientFlag != 0) {
											sprite = SpriteLoader.loadSpriteById(widget.animIndex, (byte) 28, false, widget.targetX, widget.tintColor,
													widget.alpha);
										}
									} else {
										sprite = SpriteLoader.loadSpriteById(widget.animIndex, (byte) 28, false, widget.targetX, widget.tintColor, widget.alpha);
									}
									if (sprite != null) {
										int spriteWidth = sprite.fullWidth;
										int spriteHeight = sprite.fullHeight;
										// flipped tiles the sprite over the box, clipped to the
										// part of the box inside the current clip.
										if (widget.flipped) {
											int[] clip = new int[4];
											Raster2.getClip(clip);
											int left = drawX;
											// These tests take the larger left and top edges and
											// the smaller right and bottom edges, giving the
											// intersection of the two rectangles.
											if (~left > ~clip[0]) {
												left = clip[0];
											}
											int top = drawY;
											if (~clip[1] < ~top) {
												top = clip[1];
											}
											int right = widget.gridWidth + drawX;
											if (~right < ~clip[2]) {
												right = clip[2];
											}
											int bottom = drawY - -widget.gridHeight;
											if (clip[3] < bottom) {
												bottom = clip[3];
											}
											Raster2.setClip(left, top, right, bottom);
											// Counts round up: width 100 with 32-pixel tiles gives
											// (31 + 100) / 32 = 4, so the last column is cut by
											// the clip.
											int columns = (-1 - -spriteWidth + widget.gridWidth) / spriteWidth;
											int rows = (spriteHeight - 1 + widget.gridHeight) / spriteHeight;
											int tileX = 0;
											boolean checkTileX = clientFlag == 0;
											while (!checkTileX || tileX < columns) {
												int tileY = 0;
												boolean checkTileY = clientFlag == 0;
												while (!checkTileY || tileY < rows) {
													tile: {
														if (~widget.moveSpeed != -1) {
															sprite.drawCentered(drawX + (spriteWidth * tileX - -(spriteWidth / 2)),
																	spriteHeight / 2 + (spriteHeight * tileY + drawY), widget.moveSpeed, 4096);
															if (clientFlag == 0) {
																break tile;
															}
														}
														if (faceFlags != 0) {
															sprite.drawAlpha(spriteWidth * tileX + drawX, spriteHeight * tileY + drawY, 256 - (faceFlags & 0xff));
															if (clientFlag != 0) {
																sprite.drawSprite(drawX - -(tileX * spriteWidth), drawY + tileY * spriteHeight);
															}
														} else {
															sprite.drawSprite(drawX - -(tileX * spriteWidth), drawY + tileY * spriteHeight);
														}
													}
													tileY++;
													checkTileY = true;
												}
												tileX++;
												checkTileX = true;
											}
											Raster2.restoreClip(clip);
											if (clientFlag == 0) {
												break draw;
											}
										}
										// Scale is fixed point with 4096 as 1: a 64-wide box for a
										// 32-wide sprite gives 8192.
										int scale = 4096 * widget.gridWidth / spriteWidth;
										if (~widget.moveSpeed != -1) {
											sprite.drawCentered(drawX - -(widget.gridWidth / 2), drawY + widget.gridHeight / 2, widget.moveSpeed, scale);
											if (clientFlag == 0) {
												break draw;
											}
										}
										if (faceFlags == 0) {
											if (spriteWidth != widget.gridWidth || ~spriteHeight != ~widget.gridHeight) {
												sprite.drawScaled(drawX, drawY, widget.gridWidth, widget.gridHeight);
												if (clientFlag == 0) {
													break draw;
												}
											}
											sprite.drawSprite(drawX, drawY);
											if (clientFlag == 0) {
												break draw;
											}
										}
										sprite.drawScaledBlended(drawX, drawY, widget.gridWidth, widget.gridHeight, -(0xff & faceFlags) + 256);
										if (clientFlag == 0) {
											break draw;
										}
									}
									// A missing sprite clears ok only while Ticker.loadFailed is
									// set.
									if (!Ticker.loadFailed) {
										break draw;
									}
									ok = false;
									if (clientFlag == 0) {
										break draw;
									}
								}
								// Opcode 6 is a 3D model; a true checkVarConditions switches to
								// the alternate animation id and model.
								if (~widget.opcode == -7) {
									boolean debug = ResourceTables.checkVarConditions(widget, (byte) -59);
									int animationId;
									if (debug) {
										animationId = widget.overlayId;
										if (clientFlag != 0) {
											animationId = widget.overlayIndex;
										}
									} else {
										animationId = widget.overlayIndex;
									}
									Model model;
									// typeFlag 5 uses the local entity's head model when overlayId
									// is nonzero and a model from TitleScreen.emptyLoader
									// otherwise; no missing model clears ok there.
									if (widget.typeFlag != 5) {
										if (~animationId != 0) {
											Animation animation = AnimationLoader.loadAnimation(5, animationId);
											model = widget.getModelAt((byte) 50, widget.depth, MapRenderer.localEntity.appearance, animation, debug);
											if (model == null && Ticker.loadFailed) {
												ok = false;
											}
										} else {
											model = widget.getModelAt((byte) 50, -1, MapRenderer.localEntity.appearance, null, debug);
											if (model == null && Ticker.loadFailed) {
												ok = false;
											}
										}
									} else if (~widget.overlayId != -1) {
										model = MapRenderer.localEntity.getHeadModel(1536);
									} else {
										model = TitleScreen.emptyLoader.loadModel(-1, null, null, -1, 256);
									}
									int animFrame = widget.animFrame;
									int angleX = widget.idleAnim;
									int angleZ = widget.faceRotation;
									int angleY = widget.turnRate;
									int offset = widget.walkSpeed;
									int zoom = widget.respawnTime;
									// An item in targetX replaces the model and all view angles,
									// offsets and zoom with the item's own values.
									if (widget.targetX != -1) {
										ModelDefinition item = AnimationSet.get(widget.targetX, 1);
										if (item != null) {
											ModelDefinition stackItem = item.withFrame(widget.animIndex, (byte) -117);
											model = stackItem.buildAnimated(true, 1, true);
											animFrame = stackItem.lightingMode;
											angleY = stackItem.textureId;
											angleX = stackItem.originX;
											zoom = stackItem.heightOffset;
											// Item zoom is scaled to a 32-wide box: zoom 800 in a
											// 64-wide box gives 400.
											if (~widget.gridWidth < -1) {
												zoom = zoom * 32 / widget.gridWidth;
											}
											angleZ = stackItem.originY;
											offset = stackItem.depthOffset;
										}
									}
									Rasterizer3D.setViewCenter(drawX + widget.gridWidth / 2, widget.gridHeight / 2 + drawY);
									// Both shifts reduce to 16, so each offset is the table value
									// times zoom divided by 65536.
									int sinOffset = Rasterizer3D.sine[angleX] * zoom >> -44351888;
									int cosOffset = zoom * Rasterizer3D.cosine[angleX] >> 1384694672;
									render: {
										if (model != null) {
											// With isVisible, bounds are computed first and the
											// model is lifted by half its extentUp; isHidden
											// passes zoom into drawRotated.
											if (widget.isVisible) {
												model.computeBounds();
												if (widget.isHidden) {
													model.drawRotated(0, animFrame, angleY, angleX, angleZ, offset + model.extentUp / 2 + sinOffset, offset + cosOffset, zoom);
													if (clientFlag == 0) {
														break render;
													}
												}
												model.drawOriented(0, animFrame, angleY, angleX, angleZ, offset + model.extentUp / 2 + sinOffset, offset + cosOffset);
												if (clientFlag != 0) {
													model.drawOriented(0, animFrame, 0, angleX, 0, sinOffset, cosOffset);
												}
											} else {
												model.drawOriented(0, animFrame, 0, angleX, 0, sinOffset, cosOffset);
											}
										}
									}
									// Resets the view centre set above so later 3D drawing is not
									// shifted to this component.
									Rasterizer3D.centerView();
									if (clientFlag == 0) {
										break draw;
									}
								}
								// Opcode 7 draws item names as a text grid, one cell per slot.
								if (widget.opcode == 7) {
									BitmapFont font = widget.getCachedModel(false);
									if (font == null) {
										if (!Ticker.loadFailed) {
											break draw;
										}
										ok = false;
										if (clientFlag == 0) {
											break draw;
										}
									}
									int slot = 0;
									int row = 0;
									boolean checkRow = clientFlag == 0;
									while (!checkRow || row < widget.gridHeight) {
										int column = 0;
										boolean checkColumn = clientFlag == 0;
										while (!checkColumn || column < widget.gridWidth) {
											cell: {
												if (~widget.tileIds[slot] < -1) {
													ModelDefinition item = AnimationSet.get(widget.tileIds[slot] - 1, 1);
													StringNode name = item.ownerSprite;
													if (name == null) {
														name = IsaacRandom.nullText;
													}
													// The count is appended unless renderMode is not 1
													// and the slot's colors entry is 1.
													if (~item.renderMode == -2 || ~widget.colors[slot] != -2) {
														name = Cache.concat(new StringNode[] {
															name, ZoneCheck.separator,
															MapGrid.stringForIndex(widget.colors[slot], -4)
														}, true);
													}
													// Cells are 115 + ambient wide and 12 + lightFlags
													// high.
													int textY = row * (widget.lightFlags + 12) + drawY;
													int textX = (widget.ambient + 115) * column + drawX;
													// attackAnim 0 draws left-aligned, 1 centred in the
													// cell, and any other value right-aligned at the
													// cell's right edge minus 1.
													if (widget.attackAnim == 0) {
														font.drawText(name, textX, textY, widget.baseLevel, widget.isRotated);
														if (clientFlag == 0) {
															break cell;
														}
													}
													if (~widget.attackAnim == -2) {
														font.drawCentered(name, widget.gridWidth / 2 + textX, textY, widget.baseLevel, widget.isRotated);
														if (clientFlag != 0) {
															font.drawRightAligned(name, -1 + textX + widget.gridWidth, textY, widget.baseLevel, widget.isRotated);
														}
													} else {
														font.drawRightAligned(name, -1 + textX + widget.gridWidth, textY, widget.baseLevel, widget.isRotated);
													}
												}
											}
											slot++;
											column++;
											checkColumn = true;
										}
										row++;
										checkRow = true;
									}
								}
								// Opcode 8 is a tooltip, drawn only while isSlotMatch accepts this
								// index and Display.activeMode equals LabelPool.targetMode.
								if (widget.opcode == 8 && ResourceTables.isSlotMatch(hoverIndex, index, (byte) 104) && Display.activeMode == LabelPool.targetMode) {
									int boxWidth = 0;
									BitmapFont font = SceneOutput.outputSnapshot;
									int boxHeight = 0;
									StringNode text = CameraState.resolveName(widget, 0, widget.minimapIcon);
									boolean checkText = clientFlag == 0;
									// First pass splits the text at each separatorChar to find the
									// widest line and the total height of lineHeight + 1 per line.
									while (!checkText || text.length(-123) > 0) {
										int splitIndex = text.indexOf(-34, TextConstants.separatorChar);
										StringNode line;
										if (splitIndex != -1) {
											line = text.copyRange(splitIndex, (byte) 116, 0);
											// The text resumes two characters past the split
											// index.
											text = text.substringFrom(splitIndex + 2, -123);
											if (clientFlag != 0) {
												line = text;
												text = MapObject.defaultColor;
											}
										} else {
											line = text;
											text = MapObject.defaultColor;
										}
										int lineWidth = font.measureText(line);
										if (~lineWidth < ~boxWidth) {
											boxWidth = lineWidth;
										}
										boxHeight += 1 + font.lineHeight;
										checkText = true;
									}
									// The box gets 6 pixels of width and 7 of height padding. It
									// is placed 5 pixels in from the component's right edge but no
									// further left than drawX + 5, then pulled inside clipRight
									// and clipBottom. drawX 100, width 50, box 60 gives 85, moved
									// to 105.
									boxWidth += 6;
									int boxX = -boxWidth - 5 + (widget.gridWidth + drawX);
									boxHeight += 7;
									if (5 + drawX > boxX) {
										boxX = drawX - -5;
									}
									int boxY = widget.gridHeight + (drawY + 5);
									if (~clipRight > ~(boxX - -boxWidth)) {
										boxX = clipRight + -boxWidth;
									}
									if (~(boxHeight + boxY) < ~clipBottom) {
										boxY = clipBottom + -boxHeight;
									}
									Raster2.fillRect(boxX, boxY, boxWidth, boxHeight, 16777120);
									Raster2.drawRect(boxX, boxY, boxWidth, boxHeight, 0);
									StringNode label = widget.minimapIcon;
									int lineY = font.lineHeight + boxY - -2;
									StringNode remaining = CameraState.resolveName(widget, 0, label);
									boolean checkRemaining = clientFlag == 0;
									while (!checkRemaining || remaining.length(-123) > 0) {
										int splitIndex = remaining.indexOf(-34, TextConstants.separatorChar);
										StringNode line;
										if (splitIndex == -1) {
											line = remaining;
											remaining = MapObject.defaultColor;
											if (clientFlag != 0) {
												line = remaining.copyRange(splitIndex, (byte) 116, 0);
												remaining = remaining.substringFrom(splitIndex + 2, -123);
											}
										} else {
											line = remaining.copyRange(splitIndex, (byte) 116, 0);
											remaining = remaining.substringFrom(splitIndex + 2, -123);
										}
										font.drawText(line, boxX - -3, lineY, 0, false);
										lineY += font.lineHeight - -1;
										checkRemaining = true;
									}
								}
								// Opcode 9 is a line from (drawX, drawY) to the far corner of the
								// box; scale 1 draws it one pixel wide.
								if (widget.opcode == 9) {
									if (~widget.scale == -2) {
										Raster2.drawLine(drawX, drawY, widget.gridWidth + drawX, widget.gridHeight + drawY, widget.baseLevel);
										if (clientFlag == 0) {
											break draw;
										}
									}
									// The longest of the two absolute extents divides the
									// direction so that its larger component is 1.0 in 16.16 fixed
									// point; a zero-length line draws nothing.
									int absWidth = ~widget.gridWidth > -1 ? -widget.gridWidth : widget.gridWidth;
									int absHeight = widget.gridHeight < 0 ? -widget.gridHeight : widget.gridHeight;
									int longest = absWidth;
									if (~absHeight < ~longest) {
										longest = absHeight;
									}
									if (~longest != -1) {
										// thick line drawn as two triangles along the line's normal
										int normalX = (widget.gridWidth << -1756518512) / longest;
										int normalY = (widget.gridHeight << 1775355824) / longest;
										// Negating one component turns the direction toward its
										// perpendicular, and the shifts by 17 halve scale times
										// it. Example: width 100, height 0, scale 4: normalX
										// becomes -65536, halfNormalX -2 and lineNormalX -2, so
										// the edges run 2 pixels above and below.
										if (normalX >= normalY) {
											normalX = -normalX;
											if (clientFlag != 0) {
												normalY = -normalY;
											}
										} else {
											normalY = -normalY;
										}
										int halfNormalY = 1 + normalY * widget.scale >> 1248625489;
										int halfNormalX = 1 + normalX * widget.scale >> -819764399;
										int lineNormalY = normalY * widget.scale >> 1757449681;
										int x0 = lineNormalY + drawX;
										int lineNormalX = normalX * widget.scale >> -1737312687;
										int x1 = -halfNormalY + drawX;
										int x2 = drawX + widget.gridWidth - halfNormalY;
										int x3 = lineNormalY + (drawX - -widget.gridWidth);
										int y1 = -halfNormalX + drawY;
										int y0 = lineNormalX + drawY;
										int y2 = -halfNormalX + (widget.gridHeight + drawY);
										int y3 = drawY + widget.gridHeight + lineNormalX;
										// The four corners x0..x3 and y0..y3 form a band; it is
										// filled as triangles (0, 1, 2) and (0, 2, 3), and edge
										// clipping is recomputed for each one.
										Rasterizer3D.computeEdgeClipping(x0, x1, x2);
										Rasterizer3D.drawFlatTriangle(y0, y1, y2, x0, x1, x2, widget.baseLevel);
										Rasterizer3D.computeEdgeClipping(x0, x2, x3);
										Rasterizer3D.drawFlatTriangle(y0, y2, y3, x0, x2, x3, widget.baseLevel);
									}
								}
							}
						}
					}
				}
				index++;
				checkIndex = true;
			}
			return ok;
		} catch (RuntimeException e1) {
			throw ErrorWrapper.wrapException(e1, "bc.C(" + check + ',' + clipTop + ',' + parentId + ','
					+ clipBottom + ',' + scrollY + ',' + (widgets != null ? "{...}" : "null")
					+ ',' + scrollX + ',' + clipLeft + ',' + hoverIndex + ',' + clipRight + ')');
		}
	}

	/**
	 * Finds the interface id from the top 16 bits of a component id and raises redraw flags for
	 * the areas that show it.
	 */
	final static void markSpecialWidget(NpcDefinition widget, int threshold) {
		try {
			int groupId;
			// Reads as sizeBits < -threshold - 1; that case takes groupId >> 16 while flowFlag is
			// 0. All other cases, and any nonzero flowFlag, take sizeBits >> 16.
			if (~widget.sizeBits > threshold) {
				groupId = widget.groupId >> -1948368;
				if (client.flowFlag != 0) {
					groupId = widget.sizeBits >> 439540528;
				}
			} else {
				groupId = widget.sizeBits >> 439540528;
			}
			updateCount++;
			// Matching the fullscreen or dialog interface sets redrawChat; matching the secondary
			// or selected tab interface sets redrawRequested. An id can set both.
			if (groupId == MapState.fullscreenInterfaceId || InputBuffer.dialogInterfaceId == groupId) {
				InputState.redrawChat = true;
			}
			if (RegionData.secondaryInterfaceId == groupId || HashTable.tabInterfaceIds[KeyState.selectedTab] == groupId) {
				Flags.redrawRequested = true;
			}
		} catch (RuntimeException e1) {
			throw ErrorWrapper.wrapException(e1,
					"bc.F(" + (widget != null ? "{...}" : "null") + ',' + threshold + ')');
		}
	}

	/**
	 * Does nothing unless check is 1.
	 */
	final static void handleSelection(byte check) {
		try {
			clickCount++;
			if (check != 1) {
				return;
			}
			// In low detail with a plane that differs from ErrorReporter.flagValue, the position
			// is reported from the local entity's first path step and no region is built.
			if (DetailSettings.lowDetail && Camera.plane != ErrorReporter.flagValue) {
				MapRenderer.reportCameraPosition(Scheduler.schedulerRef, (byte) -123, InputBuffer.inputX, MapRenderer.localEntity.xPath[0],
						MapRenderer.localEntity.yPath[0], Camera.plane);
				return;
			}
			// The region is rebuilt only when the plane differs from the last one recorded, so
			// repeated calls on one plane do nothing.
			if (Interpolator.lastLevel == Camera.plane) {
				return;
			}
			Interpolator.lastLevel = Camera.plane;
			PacketHandler.buildMapRegion(Camera.plane, true);
		} catch (RuntimeException e1) {
			throw ErrorWrapper.wrapException(e1, "bc.G(" + check + ')');
		}
	}

	/**
	 * Worker loop servicing PendingQueue.cacheBuffer until MapRenderer.pendingLoads runs out. Each
	 * request resets the counter to 600 while it is above 1, and each empty poll pauses with
	 * TimeUtil.sleep(100L) and lowers it. Starting from 600, the thread ends on the 600th empty
	 * poll in a row.
	 */
	public final void run() {
		try {
			runCount++;
			try {
				for (;;) {
					DefinitionCache request;
					// take and putNext share the PendingQueue.cacheBuffer lock with
					// drainPendingRequests.
					synchronized (PendingQueue.cacheBuffer) {
						request = (DefinitionCache) PendingQueue.cacheBuffer.take(-14156);
					}
					if (request != null) {
						// Opcode 0 writes the request's buffer to its block and unlinks it; opcode
						// 1 reads the block into buffer and queues it for drainPendingRequests.
						// Other opcodes do no block work but still reset the counter.
						if (~request.opcode != -1) {
							if (request.opcode == 1) {
								request.buffer = request.data.readBlock((int) request.key, -5989);
								synchronized (PendingQueue.cacheBuffer) {
									BufferPool.writeQueue.putNext(12800, request);
								}
							}
						} else {
							request.data.writeBlockChecked(request.buffer.length, (byte) -116, (int) request.key, request.buffer);
							synchronized (PendingQueue.cacheBuffer) {
								request.unlink((byte) -28);
							}
						}
						synchronized (AnimationLoader.lock) {
							// Reads as pendingLoads > 1. At 1 or less the counter is zeroed and
							// waiters on AnimationLoader.lock are woken, so they can see that the
							// thread has stopped.
							if (~MapRenderer.pendingLoads < -2) {
								MapRenderer.pendingLoads = 600;
							} else {
								MapRenderer.pendingLoads = 0;
								AnimationLoader.lock.notifyAll();
								break;
							}
						}
					} else {
						TimeUtil.sleep(100L, 98);
						synchronized (AnimationLoader.lock) {
							if (~MapRenderer.pendingLoads < -2) {
								MapRenderer.pendingLoads--;
							} else {
								MapRenderer.pendingLoads = 0;
								AnimationLoader.lock.notifyAll();
								break;
							}
						}
					}
				}
			} catch (Exception e1) {
				// Any exception in the loop is reported and ends the thread, and pendingLoads is
				// left as it stood.
				MapLoader.reportError(null, e1, (byte) -125);
			}
		} catch (RuntimeException e1) {
			throw ErrorWrapper.wrapException(e1, "bc.run(" + ')');
		}
	}

	/**
	 * Buffer of the left title panel, drawn at (0, 0).
	 */
	static BaseSprite leftPanel;
	/**
	 * Models of interface components, by model id.
	 */
	static PendingQueue snapshotCache = new PendingQueue(50);
}
