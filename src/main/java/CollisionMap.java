// Tile collision map: per-tile movement and projectile block flags.
final class CollisionMap {
    /**
     * Eased by updateCamera toward a target clamped to 32768..98048. It starts at 0, so the first
     * calls raise it by 1/24 of the gap each time.
     */
    static int cameraLift = 0;
    /**
     * The static block copies this same object into unableLabel and errorLabel, so the three
     * fields share one instance until resetStatics nulls each of them separately.
     */
    private static StringNode connectLabel = TextFactory.create(-125, "Unable to connect)3");
    /**
     * Incremented by clearFlag before any tile access, so calls that then throw are counted too.
     */
    static int clearFlagCalls;
    static int setBlockedCalls;
    /**
     * Incremented by loadArchiveFile before the load, so calls that find no data are counted as
     * well.
     */
    static int loadCalls;
    private static StringNode pressLabel;
    static StringNode errorLabel;
    static StringNode fpsLabel;
    static int stateValue;
    /**
     * Subtracted from each incoming world x before tileFlags is indexed. The constructor sets it
     * and originY to 0, so for such maps world and local coordinates coincide.
     */
    private int originX;
    /**
     * Incremented by addFlagsForBlock, which clears the bits addBlockFlags sets.
     */
    static int removeObjectCalls;
    static StringNode loadingLabel;
    /**
     * Incremented by addBlockFlags once per call, however many tiles the footprint covers.
     */
    static int addObjectCalls;
    /**
     * Second dimension of tileFlags. The y loops and bounds checks in this class compare against
     * it.
     */
    private int height;
    private int originY;
    static int setFlagAtCalls;
    static int loadLocationCalls;
    static StringNode stufeLabel;
    /**
     * Incremented by canMoveStep on every call, including those that return false at once because
     * dummy is below 90.
     */
    static int reachWallCalls;
    /**
     * Set false at class init. setFlagAt also sets it false when it receives a dummy other than
     * -23, but only after its tile write has succeeded.
     */
    static volatile boolean activeFlag;
    /**
     * Incremented by addWallDecorFlags only for calls that pass its dummy test.
     */
    static int removeWallCalls;
    static StringNode unableLabel;
    static int presetValue;
    static StringNode warningLabel;
    static int addWallCalls;
    private static StringNode gamescreenLabel;
    static int reachDecorCalls;
    static int setFlagCalls;
    static int decodeCalls;
    static int resetCalls;
    static int extraValue;
    /**
     * First dimension of tileFlags. Column loops and bounds checks compare x against it.
     */
    private int width;
    static StringNode errorTestLabel;
    static StringNode optionsLabel;
    static int updateLocationCalls;
    /**
     * Indexed [x][y] in local coordinates. The shown code uses movement bits 1 to 128, projectile
     * bits (the movement bits shifted left by 9), and 256 and 131072 for solid footprints.
     */
    int[][] tileFlags;
    static int cameraUpdateCalls;
    /**
     * Incremented by isBlockedRect before any test.
     */
    static int reachRectCalls;
    static int[] sectionBuffer;
    static StringNode nullLabel;

    static {
        // The labels are built once at class load. Several fields below are then pointed at
        // existing objects instead of being given new ones.
        fpsLabel = TextFactory.create(49, "Fps:");
        stateValue = 0;
        activeFlag = false;
        stufeLabel = TextFactory.create(-87, "Stufe)2");
        gamescreenLabel = TextFactory.create(-125, "Loaded gamescreen");
        presetValue = 20;
        // unableLabel and errorLabel alias connectLabel, warningLabel aliases pressLabel, and
        // loadingLabel aliases gamescreenLabel. Nulling one of an aliased pair leaves the other
        // holding the object.
        unableLabel = connectLabel;
        errorTestLabel = TextFactory.create(-74, "::errortest");
        optionsLabel = TextFactory.create(106, " weitere Optionen");
        pressLabel = TextFactory.create(-120, "Press (Wrecover a locked account(W on front page)3");
        warningLabel = pressLabel;
        loadingLabel = gamescreenLabel;
        errorLabel = connectLabel;
        nullLabel = TextFactory.create(127, "null");
    }

    /**
     * Stores the size, zeroes both origins and allocates a w-by-h grid. A negative w or h makes
     * the allocation throw NegativeArraySizeException, which is rethrown wrapped with the text
     * "od.<init>(w,h)", the same pattern every method here uses.
     */
    CollisionMap(int w, int h) {
        try {
            height = h;
            originY = 0;
            originX = 0;
            width = w;
            tileFlags = new int[width][height];
            // 119 makes initBorderFlags' guard divisor (119 - 57) / 62 = 1, so the fill runs
            // instead of throwing.
            initBorderFlags((byte) 119);
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrapException(ex, new StringBuffer("od.<init>(").append(w).append(',').append(h).append(')').toString());
        }
    }

    /**
     * Reads a bit-packed list from Buffer.incoming. Each entry is created on first sight, appended
     * to SceneList.entityIndices, and positioned relative to the local entity's first path step.
     * It shares that list and ObjectDefinition.unusedIndex with updateLocations, which walks and
     * compacts them.
     */
    static final void loadLocations(boolean clearWarning) {
        int flowFlag = client.flowFlag;
        try {
            loadLocationCalls++;
            // An 11-bit id needs at least 11 bits, so the loop stops before reading a partial id
            // at the end of the packet.
            while (Buffer.incoming.bitsRemaining(8, ClientStateHandler.packetSize) >= 11) {
                int locId = Buffer.incoming.readBits(11, 8);
                // 2047 is the largest 11-bit value. It marks the end of the list and is never used
                // as an index.
                if (locId == 2047) {
                    break;
                }

                boolean created = false;
                // A missing slot is created, and any HuffmanCodec.chunkCache data for the same id
                // is applied to it. created records this so that facing is set only for new
                // entries.
                if (PlayerList.players[locId] == null) {
                    created = true;
                    PlayerList.players[locId] = new Locations();
                    if (HuffmanCodec.chunkCache[locId] != null) {
                        PlayerList.players[locId].applyDefinition(HuffmanCodec.chunkCache[locId], false);
                    }
                }

                // Every accepted id, new or existing, is appended at ObjectDefinition.unusedIndex.
                SceneList.entityIndices[ObjectDefinition.unusedIndex++] = locId;
                Locations loc = PlayerList.players[locId];
                // Stamped with the current GameState.cycle, as updateLocations does for the
                // entries it keeps.
                loc.lastUpdate = GameState.cycle;
                // This is a 5-bit two's-complement offset: raw values 16 to 31 become -16 to -1,
                // so 20 becomes -12, and the range is -16..15.
                int deltaY = Buffer.incoming.readBits(5, 8);
                if (deltaY > 15) {
                    deltaY -= 32;
                }

                int deltaX = Buffer.incoming.readBits(5, 8);
                if (deltaX > 15) {
                    deltaX -= 32;
                }

                // One bit, passed to setPosition as its first argument (true when the bit is 1).
                int typeFlag = Buffer.incoming.readBits(1, 8);
                // Three bits index MapRotation.directions (0 to 7). The looked-up value becomes
                // facing only for a newly created entry, so existing entries keep theirs.
                int shape = MapRotation.directions[Buffer.incoming.readBits(3, 8)];
                if (created) {
                    loc.facing = shape;
                }

                // A set bit queues the id in MapLoader.tileFlags at BaseSprite.updateCount, the
                // same queue updateLocations feeds.
                if (Buffer.incoming.readBits(1, 8) == 1) {
                    MapLoader.tileFlags[BaseSprite.updateCount++] = locId;
                }

                // The first offset read is added to xPath[0] and the second to yPath[0] of
                // MapRenderer.localEntity. For example, xPath[0] 50 with a raw first value of 20
                // gives 38.
                loc.setPosition(typeFlag == 1, MapRenderer.localEntity.xPath[0] + deltaY, 0, deltaX + MapRenderer.localEntity.yPath[0]);
                // With client.flowFlag 0 the loop runs to the sentinel or the end of the bits; any
                // other value stops it after one entry.
                if (flowFlag != 0) {
                    break;
                }
            }

            // Only this field is nulled; pressLabel still holds the same object.
            if (clearWarning) {
                warningLabel = null;
            }

            // Closes bit access after the loop. If an exception escapes the loop, this is skipped
            // and the exception is rewrapped.
            Buffer.incoming.endBitAccess(7);
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrapException(ex, new StringBuffer("od.R(").append(clearWarning).append(')').toString());
        }
    }

    /**
     * Drops the references held by the label fields and sectionBuffer. Because the static block
     * copied aliases, each alias needs its own null assignment for the object to lose every
     * reference held here.
     */
    public static void resetStatics(byte p_v) {
        try {
            optionsLabel = null;
            connectLabel = null;
            loadingLabel = null;
            errorTestLabel = null;
            sectionBuffer = null;
            warningLabel = null;
            fpsLabel = null;
            unableLabel = null;
            if (p_v <= 63) {
                optionsLabel = null;
            }

            gamescreenLabel = null;
            stufeLabel = null;
            errorLabel = null;
            pressLabel = null;
            nullLabel = null;
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrapException(ex, new StringBuffer("od.D(").append(p_v).append(')').toString());
        }
    }

    // Clears a flag by masking the tile with fullMask - flag.
    private final void setFlag(int flag, int y, int fullMask, int x) {
        try {
            // fullMask minus flag equals fullMask with the flag's bits cleared only when all those
            // bits lie inside fullMask. With 16777215 and flag 256 the mask is 16776959.
            tileFlags[x][y] = MapLoader.bitAnd(tileFlags[x][y], -flag + fullMask);
            setFlagCalls++;
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrapException(ex,
                    new StringBuffer("od.C(").append(flag).append(',').append(y).append(',').append(fullMask).append(',')
                    .append(x).append(')').toString());
        }
    }

    /**
     * Marks every in-bounds tile of a sizeX-by-sizeY footprint whose low corner is (x, y) with
     * 256, plus 131072 when blocksProjectile is true. Rotations 1 and 3 swap the sizes, so a
     * 2-by-3 footprint at rotation 1 covers 3 columns and 2 rows. Off-grid tiles are skipped, so a
     * footprint over the edge is clipped and nothing throws.
     */
    final void addBlockFlags(int sizeX, int rotation, int sizeY, boolean blocksProjectile, int dummy, int y, int x) {
        int flowFlag = client.flowFlag;
        try {
            y -= originY;
            x -= originX;
            addObjectCalls++;
            // Any dummy other than -4 first runs resetStatics, nulling the label fields; the flags
            // are still written afterwards.
            if (dummy != -4) {
                resetStatics((byte) -55);
            }

            int flags = 256;
            if (rotation == 1 || rotation == 3) {
                int swap = sizeX;
                sizeX = sizeY;
                sizeY = swap;
            }

            if (blocksProjectile) {
                // 131072 is 256 shifted left by 9, the same shift that turns each movement bit
                // into its projectile bit in addWallFlags.
                flags += 131072;
            }

            int tileX = x;
            // With flowFlag 0 this check/step toggle acts as an ordinary loop: test tileX < x +
            // sizeX, process the column, increment, and repeat. With x 10 and sizeX 2 it visits
            // columns 10 and 11.
            boolean checkX = flowFlag == 0;
            while (true) {
                if (checkX) {
                    if (tileX >= sizeX + x) {
                        return;
                    }
                    checkX = false;
                } else {
                    // Columns outside 0..width-1 are skipped, but tileX still advances to the next
                    // one.
                    if (tileX >= 0 && width > tileX) {
                        int tileY = y;
                        boolean checkY = flowFlag == 0;
                        while (true) {
                            if (checkY) {
                                if (sizeY + y <= tileY) {
                                    break;
                                }
                                checkY = false;
                            } else {
                                if (tileY >= 0 && height > tileY) {
                                    // Rows outside 0..height-1 are skipped the same way, so only
                                    // grid tiles are combined with flags.
                                    setFlagAt(tileX, (byte) -23, tileY, flags);
                                }
                                tileY++;
                                checkY = true;
                            }
                        }
                    }
                    tileX++;
                    checkX = true;
                }
            }
        } catch (RuntimeException ex) {
            // The message shows sizeX and sizeY after any swap, and x and y after origin
            // subtraction.
            throw ErrorWrapper.wrapException(ex,
                    new StringBuffer("od.Q(").append(sizeX).append(',').append(rotation).append(',').append(sizeY).append(',')
                    .append(blocksProjectile).append(',').append(dummy).append(',').append(y).append(',').append(x).append(')')
                    .toString());
        }
    }

    /**
     * Rebuilds SceneList.entityIndices from its first count entries. Entries listed past count go
     * to client.removedNpcs. Each of the first count entries then reads a status and is either
     * kept, with optional movement and a queue entry, or removed. unusedIndex restarts at 0 and
     * grows only for kept entries, so those are compacted to the front in their old order.
     */
    static final void updateLocations(int dummy) {
        int flowFlag = client.flowFlag;
        try {
            updateLocationCalls++;
            // The 8-bit count is consumed before the dummy test, so a call with dummy other than 3
            // still advances the stream by 8 bits before returning.
            int count = Buffer.incoming.readBits(8, 8);
            if (dummy != 3) {
                return;
            }

            // For example, with 5 entries listed and count 3, the entries at indices 3 and 4 are
            // appended to client.removedNpcs at RemovalState.count.
            if (ObjectDefinition.unusedIndex > count) {
                int index = count;
                boolean check = flowFlag == 0;
                while (true) {
                    if (check) {
                        if (ObjectDefinition.unusedIndex <= index) {
                            break;
                        }
                        check = false;
                    } else {
                        client.removedNpcs[RemovalState.count++] = SceneList.entityIndices[index];
                        index++;
                        check = true;
                    }
                }
            }

            // Fewer listed entries than count would make the loop read past the list, so this
            // fails here. The catch below rewraps it.
            if (ObjectDefinition.unusedIndex < count) {
                throw new RuntimeException("gppov1");
            }

            // Compaction can happen in place because the write position unusedIndex never gets
            // ahead of the read position index: each entry is appended at most once.
            ObjectDefinition.unusedIndex = 0;
            int index = 0;
            boolean check = flowFlag == 0;
            while (true) {
                if (check) {
                    if (index >= count) {
                        return;
                    }
                    check = false;
                } else {
                    // PlayerList.players must hold an entry for each listed id; a null one throws
                    // on the first field access below.
                    int locId = SceneList.entityIndices[index];
                    Locations loc = PlayerList.players[locId];
                    update: {
                        // Status bit 0 keeps the entry unchanged apart from the cycle stamp.
                        if (Buffer.incoming.readBits(1, 8) == 0) {
                            SceneList.entityIndices[ObjectDefinition.unusedIndex++] = locId;
                            loc.lastUpdate = GameState.cycle;
                            if (flowFlag == 0) {
                                break update;
                            }
                        }

                        // For the only dummy that reaches this line (3), dummy ^ 0xb is 8,
                        // matching the second argument of the other reads.
                        int moveType = Buffer.incoming.readBits(2, dummy ^ 0xb);
                        // Type 0 keeps the entry and queues it in MapLoader.tileFlags without
                        // moving it.
                        if (moveType == 0) {
                            SceneList.entityIndices[ObjectDefinition.unusedIndex++] = locId;
                            loc.lastUpdate = GameState.cycle;
                            MapLoader.tileFlags[BaseSprite.updateCount++] = locId;
                            if (flowFlag == 0) {
                                break update;
                            }
                        }

                        // Type 1 makes one 3-bit step, passed to move with false as its first
                        // argument, then reads one bit that decides whether to queue the id.
                        if (moveType == 1) {
                            SceneList.entityIndices[ObjectDefinition.unusedIndex++] = locId;
                            loc.lastUpdate = GameState.cycle;
                            loc.move(false, true, Buffer.incoming.readBits(3, 8));
                            if (Buffer.incoming.readBits(1, 8) != 1) {
                                break update;
                            }
                            MapLoader.tileFlags[BaseSprite.updateCount++] = locId;
                            if (flowFlag == 0) {
                                break update;
                            }
                        }

                        // Type 2 makes two 3-bit steps, both passed with true as the first
                        // argument, followed by the same queue bit.
                        if (moveType == 2) {
                            SceneList.entityIndices[ObjectDefinition.unusedIndex++] = locId;
                            loc.lastUpdate = GameState.cycle;
                            loc.move(true, true, Buffer.incoming.readBits(3, 8));
                            loc.move(true, true, Buffer.incoming.readBits(3, 8));
                            if (Buffer.incoming.readBits(1, 8) != 1) {
                                break update;
                            }
                            MapLoader.tileFlags[BaseSprite.updateCount++] = locId;
                            if (flowFlag == 0) {
                                break update;
                            }
                        }

                        // Type 3 removes the entry. It is not re-added, so it drops out of the
                        // rebuilt list.
                        if (moveType == 3) {
                            client.removedNpcs[RemovalState.count++] = locId;
                        }
                    }
                    index++;
                    check = true;
                }
            }
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrapException(ex, new StringBuffer("od.M(").append(dummy).append(')').toString());
        }
    }

    /**
     * Returns true when (x, y) is the destination, or an adjacent tile allowed by type and
     * rotation whose matching wall bit is clear. Only types 6, 7 and 8 can give true away from the
     * destination. Type 7 turns the rotation two steps, so it uses the cases of the opposite type
     * 6 rotation.
     */
    final boolean reachedWallDecoration(int destY, byte dummy, int x, int rotation, int y, int destX, int type) {
        try {
            reachDecorCalls++;
            // This compares coordinates before origin subtraction; both sides are shifted by the
            // same origin, so the result is unchanged.
            if (x == destX && destY == y) {
                return true;
            }

            y -= originY;
            // A dummy other than -26 nulls errorTestLabel as a side effect; the test then
            // continues.
            if (dummy != -26) {
                errorTestLabel = null;
            }

            destY -= originY;
            x -= originX;
            destX -= originX;
            if (type == 6 || type == 7) {
                if (type == 7) {
                    // This parses as 3 & (2 + rotation): rotation 3 gives 5 & 3 = 1, and rotation
                    // 0 gives 2.
                    rotation = 3 & 2 + rotation;
                }

                // Each test pairs a neighbour position with one bit of the walker's own tile. The
                // bit is 8 when the walker is one column lower than the destination, 0x80 when one
                // column higher, 2 when one row lower and 0x20 when one row higher, the bits
                // addWallFlags sets for type 0 walls.
                if (rotation != 0) {
                    if (rotation != 1) {
                        if (rotation == 2) {
                            if (x == destX - 1 && y == destY && (8 & tileFlags[x][y]) == 0) {
                                return true;
                            }

                            if (destX == x && y == destY + 1 && (0x20 & tileFlags[x][y]) == 0) {
                                return true;
                            }
                        } else if (rotation == 3) {
                            if (x == destX + 1 && destY == y && (tileFlags[x][y] & 0x80) == 0) {
                                return true;
                            }

                            if (destX == x && y == destY + 1 && (tileFlags[x][y] & 0x20) == 0) {
                                return true;
                            }
                        }
                    } else {
                        if (x == destX - 1 && destY == y && (tileFlags[x][y] & 8) == 0) {
                            return true;
                        }

                        if (destX == x && destY - 1 == y && (2 & tileFlags[x][y]) == 0) {
                            return true;
                        }
                    }
                } else {
                    // Rotation 0 accepts only the higher-column neighbour (bit 0x80) and the
                    // lower-row neighbour (bit 2).
                    if (x == 1 + destX && destY == y && (tileFlags[x][y] & 0x80) == 0) {
                        return true;
                    }

                    if (x == destX && y == -1 + destY && (2 & tileFlags[x][y]) == 0) {
                        return true;
                    }
                }
            }

            // Type 8 accepts all four neighbours, each checked against its own wall bit.
            if (type == 8) {
                if (x == destX && y == 1 + destY && (0x20 & tileFlags[x][y]) == 0) {
                    return true;
                }

                if (destX == x && y == -1 + destY && (2 & tileFlags[x][y]) == 0) {
                    return true;
                }

                if (destX - 1 == x && destY == y && (8 & tileFlags[x][y]) == 0) {
                    return true;
                }

                if (destX + 1 == x && y == destY && (tileFlags[x][y] & 0x80) == 0) {
                    return true;
                }
            }

            // Any other type, or a neighbour whose bit is set, returns false.
            return false;
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrapException(ex,
                    new StringBuffer("od.O(").append(destY).append(',').append(dummy).append(',').append(x).append(',')
                    .append(rotation).append(',').append(y).append(',').append(destX).append(',').append(type).append(')')
                    .toString());
        }
    }

    /**
     * Returns true when (x, y) is the destination, or a neighbour allowed by type (0, 2 or 9) and
     * rotation whose tile lacks the tested bits. Some neighbours pass with no tile test: type 0 at
     * rotation 0 accepts x == destX - 1 directly. Coordinates are made local before any tile is
     * read.
     */
    final boolean canMoveStep(byte dummy, int type, int destX, int destY, int rotation, int x, int y) {
        try {
            reachWallCalls++;
            if (destX == x && destY == y) {
                return true;
            }

            // After the destination test, any dummy below 90 makes every other position return
            // false without reading tiles.
            if (dummy < 90) {
                return false;
            }

            destX -= originX;
            x -= originX;
            y -= originY;
            destY -= originY;
            if (type == 0) {
                if (rotation != 0) {
                    if (rotation != 1) {
                        if (rotation == 2) {
                            if (destX + 1 == x && destY == y) {
                                return true;
                            }

                            // 0x1280120 is 0x20 plus 0x100 (the bit addBlockFlags sets), 0x80000,
                            // 0x200000 and 0x1000000. The other wide masks differ only in the wall
                            // bit: 2, 8 or 0x80.
                            if (destX == x && y == destY + 1 && (tileFlags[x][y] & 0x1280120) == 0) {
                                return true;
                            }

                            if (destX == x && destY - 1 == y && (0x1280102 & tileFlags[x][y]) == 0) {
                                return true;
                            }
                        } else if (rotation == 3) {
                            if (destX == x && y == destY - 1) {
                                return true;
                            }

                            if (destX - 1 == x && destY == y && (tileFlags[x][y] & 0x1280108) == 0) {
                                return true;
                            }

                            if (destX + 1 == x && y == destY && (tileFlags[x][y] & 0x1280180) == 0) {
                                return true;
                            }
                        }
                    } else {
                        if (destX == x && y == destY + 1) {
                            return true;
                        }

                        if (destX - 1 == x && destY == y && (tileFlags[x][y] & 0x1280108) == 0) {
                            return true;
                        }

                        if (x == destX + 1 && y == destY && (tileFlags[x][y] & 0x1280180) == 0) {
                            return true;
                        }
                    }
                } else {
                    if (x == destX - 1 && y == destY) {
                        return true;
                    }

                    if (destX == x && destY + 1 == y && (0x1280120 & tileFlags[x][y]) == 0) {
                        return true;
                    }

                    if (destX == x && destY - 1 == y && (tileFlags[x][y] & 0x1280102) == 0) {
                        return true;
                    }
                }
            }

            // For type 2, each rotation lets two neighbours pass unconditionally, and two only
            // when the wide mask finds no bit set.
            if (type == 2) {
                if (rotation != 0) {
                    if (rotation == 1) {
                        if (x == destX - 1 && y == destY && (tileFlags[x][y] & 0x1280108) == 0) {
                            return true;
                        }

                        if (destX == x && y == destY + 1) {
                            return true;
                        }

                        if (destX + 1 == x && y == destY) {
                            return true;
                        }

                        if (x == destX && y == destY - 1 && (tileFlags[x][y] & 0x1280102) == 0) {
                            return true;
                        }
                    } else if (rotation == 2) {
                        if (destX - 1 == x && y == destY && (0x1280108 & tileFlags[x][y]) == 0) {
                            return true;
                        }

                        if (x == destX && destY + 1 == y && (0x1280120 & tileFlags[x][y]) == 0) {
                            return true;
                        }

                        if (x == destX + 1 && destY == y) {
                            return true;
                        }

                        if (destX == x && y == destY - 1) {
                            return true;
                        }
                    } else if (rotation == 3) {
                        if (x == destX - 1 && y == destY) {
                            return true;
                        }

                        if (destX == x && y == destY + 1 && (tileFlags[x][y] & 0x1280120) == 0) {
                            return true;
                        }

                        if (destX + 1 == x && y == destY && (0x1280180 & tileFlags[x][y]) == 0) {
                            return true;
                        }

                        if (x == destX && destY - 1 == y) {
                            return true;
                        }
                    }
                } else {
                    if (x == destX - 1 && destY == y) {
                        return true;
                    }

                    if (x == destX && destY + 1 == y) {
                        return true;
                    }

                    if (x == destX + 1 && destY == y && (tileFlags[x][y] & 0x1280180) == 0) {
                        return true;
                    }

                    if (destX == x && destY - 1 == y && (tileFlags[x][y] & 0x1280102) == 0) {
                        return true;
                    }
                }
            }

            // Type 9 tests only the plain wall bits, in the same four checks as type 8 in
            // reachedWallDecoration.
            if (type == 9) {
                if (x == destX && destY + 1 == y && (0x20 & tileFlags[x][y]) == 0) {
                    return true;
                }

                if (destX == x && y == destY - 1 && (2 & tileFlags[x][y]) == 0) {
                    return true;
                }

                if (destX - 1 == x && destY == y && (8 & tileFlags[x][y]) == 0) {
                    return true;
                }

                if (x == destX + 1 && destY == y && (tileFlags[x][y] & 0x80) == 0) {
                    return true;
                }
            }

            return false;
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrapException(ex,
                    new StringBuffer("od.H(").append(dummy).append(',').append(type).append(',').append(destX).append(',')
                    .append(destY).append(',').append(rotation).append(',').append(x).append(',').append(y).append(')')
                    .toString());
        }
    }

    /**
     * Works on local coordinates, so callers subtract the origin first. The tile gets whatever
     * IntHashMap.combineFlags returns for its old value and flag. An out-of-range x or y throws
     * ArrayIndexOutOfBoundsException, which is rewrapped.
     */
    private final void setFlagAt(int x, byte dummy, int y, int flag) {
        try {
            tileFlags[x][y] = IntHashMap.combineFlags(tileFlags[x][y], flag);
            // The write above runs first, so a throwing index leaves activeFlag untouched.
            if (dummy != -23) {
                activeFlag = false;
            }
            setFlagAtCalls++;
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrapException(ex,
                    new StringBuffer("od.B(").append(x).append(',').append(dummy).append(',').append(y).append(',')
                    .append(flag).append(')').toString());
        }
    }

    /**
     * Decodes a delta-coded object list and places, through SceneLocRenderer.placeLoc, each object
     * on sourcePlane inside the 8-by-8 source chunk at (chunkX, chunkY). Each placed object is
     * rotated by rotation and offset by baseX/baseY. Object ids and packed positions are both
     * running sums of deltas, and a delta of 0 ends the current list. The collision map is chosen
     * per tile and may be null.
     */
    static final void decodeMapObjects(int baseX, int baseY, byte[] data, CollisionMap[] maps, int rotation, int chunkY, int plane, Scene scene, int chunkX, int sourcePlane, int magic) {
        int flowFlag = client.flowFlag;
        try {
            // Any other magic returns before counting or reading. Magic also feeds the -14058
            // (magic - 1131184592) passed to rotatedX.
            if (magic != 1131170534) {
                return;
            }

            decodeCalls++;
            // Starting at -1 means a first delta of 1 gives id 0.
            int objectId = -1;
            ByteReader buffer = new ByteReader(data);
            do {
                int idDelta = buffer.readSmart(115);
                // A zero id delta ends the whole data; with flowFlag 0 the do-while repeats
                // otherwise.
                if (idDelta == 0) {
                    return;
                }

                objectId += idDelta;
                int position = 0;
                while (true) {
                    int positionDelta = buffer.readSmart(121);
                    if (positionDelta == 0) {
                        break;
                    }

                    // Position deltas are stored plus one so that 0 can end an id's list. From 0,
                    // deltas 5 then 1 give positions 4 and 4.
                    position += positionDelta - 1;
                    // Java uses only the low 5 bits of a shift count, so the shifts below are by
                    // 12, 2 and 6. position holds y in bits 0-5, x in bits 6-11 and the plane
                    // above that; attributes holds the type above bit 1 and the orientation in
                    // bits 0-1.
                    int localY = 0x3f & position;
                    int objectPlane = position >> -1214254932;
                    int attributes = buffer.readUnsignedByte(-1025);
                    int type = attributes >> 1067707554;
                    int localX = position >> 1131170534 & 0x3f;
                    int orientation = attributes & 3;
                    // Objects on another plane or outside the chunk are skipped; for example,
                    // chunkX 16 accepts localX 16 to 23.
                    if (sourcePlane != objectPlane || localX < chunkX || 8 + chunkX <= localX || chunkY > localY || localY >= 8 + chunkY) {
                        continue;
                    }

                    LocDefinition objectType = FileBuffer.loadDefinition(objectId, (byte) 76);
                    // Only the low 3 bits of the local position go into the rotation helpers,
                    // together with the definition's multiplier and scale. The result lies in an
                    // 8-by-8 block offset by baseX/baseY.
                    int x = ErrorHandler.rotatedX(orientation, objectType.multiplier, objectType.scale, magic - 1131184592, localY & 7, rotation, 7 & localX) + baseX;
                    int y = baseY + MapRotation.rotatedY(localX & 7, objectType.multiplier, localY & 7, 512, orientation, objectType.scale, rotation);
                    // Results at 0, below 0, or at 103 and above are dropped, so only 1..102 on
                    // each axis are placed.
                    if (x <= 0 || y <= 0 || x >= 103 || y >= 103) {
                        continue;
                    }

                    int collisionPlane = plane;
                    // When bit 2 of SceneFlags.tileFlags[1] is set for the target tile, collision
                    // goes one plane lower. On plane 0 that gives -1, map stays null, and placeLoc
                    // gets no collision map.
                    if ((SceneFlags.tileFlags[1][x][y] & 2) == 2) {
                        collisionPlane--;
                    }

                    CollisionMap map = null;
                    if (collisionPlane >= 0) {
                        map = maps[collisionPlane];
                    }

                    // The object's orientation and the chunk rotation are summed and wrapped to
                    // 0..3; for example, 3 + 2 gives 1.
                    SceneLocRenderer.placeLoc(scene, objectId, x, y, plane, (byte) 114, type, map, orientation + rotation & 3);
                    if (flowFlag != 0) {
                        break;
                    }
                }
            } while (flowFlag == 0);
        } catch (RuntimeException ex) {
            // Arrays and the scene appear in the message only as "{...}" or "null".
            throw ErrorWrapper.wrapException(ex,
                    new StringBuffer("od.J(").append(baseX).append(',').append(baseY).append(',')
                    .append(data != null ? "{...}" : "null").append(',').append(maps != null ? "{...}" : "null")
                    .append(',').append(rotation).append(',').append(chunkY).append(',').append(plane).append(',')
                    .append(scene != null ? "{...}" : "null").append(',').append(chunkX).append(',').append(sourcePlane).append(',')
                    .append(magic).append(')').toString());
        }
    }

    /**
     * With flowFlag 0 it fills the whole grid: tiles on the outer ring (x or z at 0 or at the last
     * index) get 16777215, which has all 24 low bits set, and the rest get 16777216. The guard is
     * computed before the loop, so a bad p_ro throws before any tile changes.
     */
    final void initBorderFlags(byte p_ro) {
        int flowFlag = client.flowFlag;
        try {
            int x = 0;
            // Throws ArithmeticException for invalid dummy values.
            int guard = 65 % ((p_ro - 57) / 62);
            boolean checkX = flowFlag == 0;
            columns: while (true) {
                if (!checkX) {
                    int z = 0;
                    boolean checkZ = flowFlag == 0;
                    while (true) {
                        if (checkZ) {
                            if (height <= z) {
                                x++;
                                checkX = true;
                                continue columns;
                            }
                            checkZ = false;
                            continue;
                        }
                        if (x != 0 && z != 0 && x != width - 1 && z != height - 1) {
                            tileFlags[x][z] = 16777216;
                            if (flowFlag != 0) {
                                tileFlags[x][z] = 16777215;
                            }
                        } else {
                            tileFlags[x][z] = 16777215;
                        }
                        z++;
                        checkZ = true;
                    }
                }
                // resetCalls counts only fills that ran to completion.
                if (x >= width) {
                    resetCalls++;
                    return;
                }
                checkX = false;
            }
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrapException(ex, new StringBuffer("od.G(").append(p_ro).append(')').toString());
        }
    }

    /**
     * The mask 14680063 is 0xDFFFFF: it has bits 0-23 set except 0x200000, and none from bit 24
     * up. Unlike setFlag, the mask is fixed and does not depend on a flag argument.
     */
    final void clearFlag(int x, int y, int dummy) {
        try {
            clearFlagCalls++;
            y -= originY;
            // dummy must be -3. Any other value first calls setFlagAt at column -15, which throws
            // and is rewrapped, so the tile is left unchanged.
            if (dummy != -3) {
                setFlagAt(-15, (byte) -113, -3, -95);
            }
            x -= originX;
            tileFlags[x][y] = MapLoader.bitAnd(tileFlags[x][y], 14680063);
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrapException(ex,
                    new StringBuffer("od.L(").append(x).append(',').append(y).append(',').append(dummy).append(')')
                    .toString());
        }
    }

    /**
     * Sets movement bits on the wall's tile and on the neighbour across it, so both tiles carry
     * the wall. Type 0 writes one bit to each of two tiles, types 1 and 3 pair diagonal
     * neighbours, and type 2 puts two bits on its own tile and one on each of two neighbours. The
     * dummy guard runs after all writes, so a dummy from -85 to 29 throws with the bits already
     * set; 30 gives divisor 1.
     */
    final void addWallFlags(int dummy, boolean blocksProjectile, int type, int y, int x, int rotation) {
        try {
            addWallCalls++;
            y -= originY;
            x -= originX;
            if (type == 0) {
                if (rotation == 0) {
                    // For type 0 at rotation 0 at (10, 5), this sets 128 on (10, 5) and 8 on (9,
                    // 5), the bits the reach tests read for walkers one column higher and one
                    // column lower than their target.
                    setFlagAt(x, (byte) -23, y, 128);
                    setFlagAt(x - 1, (byte) -23, y, 8);
                }

                if (rotation == 1) {
                    setFlagAt(x, (byte) -23, y, 2);
                    setFlagAt(x, (byte) -23, y + 1, 32);
                }

                if (rotation == 2) {
                    setFlagAt(x, (byte) -23, y, 8);
                    setFlagAt(x + 1, (byte) -23, y, 128);
                }

                if (rotation == 3) {
                    setFlagAt(x, (byte) -23, y, 32);
                    setFlagAt(x, (byte) -23, y - 1, 2);
                }
            }

            if (type == 1 || type == 3) {
                if (rotation == 0) {
                    // Types 1 and 3 write the same bits: the own tile and one diagonal neighbour
                    // get the pair 1/16 or 4/64.
                    setFlagAt(x, (byte) -23, y, 1);
                    setFlagAt(x - 1, (byte) -23, y + 1, 16);
                }

                if (rotation == 1) {
                    setFlagAt(x, (byte) -23, y, 4);
                    setFlagAt(x + 1, (byte) -23, y + 1, 64);
                }

                if (rotation == 2) {
                    setFlagAt(x, (byte) -23, y, 16);
                    setFlagAt(x + 1, (byte) -23, y - 1, 1);
                }

                if (rotation == 3) {
                    setFlagAt(x, (byte) -23, y, 64);
                    setFlagAt(x - 1, (byte) -23, y - 1, 4);
                }
            }

            if (type == 2) {
                if (rotation == 0) {
                    // 130 is 128 + 2, the bits of two straight walls meeting at this tile; each
                    // neighbour gets its matching single bit.
                    setFlagAt(x, (byte) -23, y, 130);
                    setFlagAt(x - 1, (byte) -23, y, 8);
                    setFlagAt(x, (byte) -23, y + 1, 32);
                }

                if (rotation == 1) {
                    setFlagAt(x, (byte) -23, y, 10);
                    setFlagAt(x, (byte) -23, y + 1, 32);
                    setFlagAt(x + 1, (byte) -23, y, 128);
                }

                if (rotation == 2) {
                    setFlagAt(x, (byte) -23, y, 40);
                    setFlagAt(x + 1, (byte) -23, y, 128);
                    setFlagAt(x, (byte) -23, y - 1, 2);
                }

                if (rotation == 3) {
                    setFlagAt(x, (byte) -23, y, 160);
                    setFlagAt(x, (byte) -23, y - 1, 2);
                    setFlagAt(x - 1, (byte) -23, y, 8);
                }
            }

            // The projectile bits are the movement bits shifted left by 9 and go to the same
            // tiles: 128 << 9 = 65536, 8 << 9 = 4096 and 130 << 9 = 66560.
            if (blocksProjectile) {
                if (type == 0) {
                    if (rotation == 0) {
                        setFlagAt(x, (byte) -23, y, 65536);
                        setFlagAt(x - 1, (byte) -23, y, 4096);
                    }

                    if (rotation == 1) {
                        setFlagAt(x, (byte) -23, y, 1024);
                        setFlagAt(x, (byte) -23, y + 1, 16384);
                    }

                    if (rotation == 2) {
                        setFlagAt(x, (byte) -23, y, 4096);
                        setFlagAt(x + 1, (byte) -23, y, 65536);
                    }

                    if (rotation == 3) {
                        setFlagAt(x, (byte) -23, y, 16384);
                        setFlagAt(x, (byte) -23, y - 1, 1024);
                    }
                }

                if (type == 1 || type == 3) {
                    if (rotation == 0) {
                        setFlagAt(x, (byte) -23, y, 512);
                        setFlagAt(x - 1, (byte) -23, y + 1, 8192);
                    }

                    if (rotation == 1) {
                        setFlagAt(x, (byte) -23, y, 2048);
                        setFlagAt(x + 1, (byte) -23, y + 1, 32768);
                    }

                    if (rotation == 2) {
                        setFlagAt(x, (byte) -23, y, 8192);
                        setFlagAt(x + 1, (byte) -23, y - 1, 512);
                    }

                    if (rotation == 3) {
                        setFlagAt(x, (byte) -23, y, 32768);
                        setFlagAt(x - 1, (byte) -23, y - 1, 2048);
                    }
                }

                if (type == 2) {
                    if (rotation == 0) {
                        setFlagAt(x, (byte) -23, y, 66560);
                        setFlagAt(x - 1, (byte) -23, y, 4096);
                        setFlagAt(x, (byte) -23, y + 1, 16384);
                    }

                    if (rotation == 1) {
                        setFlagAt(x, (byte) -23, y, 5120);
                        setFlagAt(x, (byte) -23, y + 1, 16384);
                        setFlagAt(x + 1, (byte) -23, y, 65536);
                    }

                    if (rotation == 2) {
                        setFlagAt(x, (byte) -23, y, 20480);
                        setFlagAt(x + 1, (byte) -23, y, 65536);
                        setFlagAt(x, (byte) -23, y - 1, 1024);
                    }

                    if (rotation == 3) {
                        setFlagAt(x, (byte) -23, y, 81920);
                        setFlagAt(x, (byte) -23, y - 1, 1024);
                        setFlagAt(x - 1, (byte) -23, y, 4096);
                    }
                }
            }

            // Throws ArithmeticException for invalid dummy values.
            int guard = 13 % ((dummy - -28) / 58);
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrapException(ex,
                    new StringBuffer("od.E(").append(dummy).append(',').append(blocksProjectile).append(',').append(type).append(',')
                    .append(y).append(',').append(x).append(',').append(rotation).append(')').toString());
        }
    }

    /**
     * Clears the 256 bit (and 131072 with blocksProjectile) from the same rotated, clipped
     * footprint addBlockFlags marks, through setFlag. The mask is magic ^ 0xffbe60, which is
     * 0xFFFFFF for magic 16799. Any other magic changes the mask and first triggers a canMoveStep
     * call.
     */
    final void addFlagsForBlock(int sizeY, int x, int y, boolean blocksProjectile, int rotation, int magic, int sizeX) {
        int flowFlag = client.flowFlag;
        try {
            if (magic != 16799) {
                // With dummy 15 that call returns false right after the destination test, because
                // -48 is not 1. Its only effect is incrementing reachWallCalls.
                canMoveStep((byte) 15, 2, -48, 16, 55, 1, -1);
            }

            y -= originY;
            x -= originX;
            // Swapping after origin subtraction gives the same footprint as addBlockFlags, which
            // swaps before adding the projectile flag.
            if (rotation == 1 || rotation == 3) {
                int swap = sizeX;
                sizeX = sizeY;
                sizeY = swap;
            }

            int flags = 256;
            removeObjectCalls++;
            if (blocksProjectile) {
                flags += 131072;
            }

            int tileX = x;
            boolean checkX = flowFlag == 0;
            while (true) {
                if (checkX) {
                    if (sizeX + x <= tileX) {
                        return;
                    }
                    checkX = false;
                } else {
                    if (tileX >= 0 && tileX < width) {
                        int tileY = y;
                        boolean checkY = flowFlag == 0;
                        while (true) {
                            if (checkY) {
                                if (tileY >= sizeY + y) {
                                    break;
                                }
                                checkY = false;
                            } else {
                                if (tileY >= 0 && height > tileY) {
                                    // With flags 256, setFlag computes 16777215 - 256 = 16776959
                                    // as the mask for this tile.
                                    setFlag(flags, tileY, magic ^ 0xffbe60, tileX);
                                }
                                tileY++;
                                checkY = true;
                            }
                        }
                    }
                    tileX++;
                    checkX = true;
                }
            }
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrapException(ex,
                    new StringBuffer("od.N(").append(sizeY).append(',').append(x).append(',').append(y).append(',')
                    .append(blocksProjectile).append(',').append(rotation).append(',').append(magic).append(',').append(sizeX).append(')')
                    .toString());
        }
    }

    /**
     * Returns false when cache.load yields null for fileId, and nothing is decoded. Otherwise the
     * bytes go to ConfigLoader.decode and it returns true. clearNull nulls nullLabel before the
     * load, whether or not data is found.
     */
    static final boolean loadArchiveFile(DefinitionCache cache, boolean clearNull, int fileId) {
        try {
            loadCalls++;
            if (clearNull) {
                nullLabel = null;
            }

            byte[] data = cache.load(fileId, false);
            if (data == null) {
                return false;
            }

            ConfigLoader.decode((byte) -115, data);
            return true;
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrapException(ex,
                    new StringBuffer("od.F(").append(cache != null ? "{...}" : "null").append(',').append(clearNull).append(',')
                    .append(fileId).append(')').toString());
        }
    }

    /**
     * Returns true when (x, y) lies inside the sizeX-by-sizeY rectangle at (srcX, srcY), or on a
     * tile touching one of its sides. For a side tile, its wall bit for that side must be clear
     * and accessMask must lack that side's bit. Tiles diagonal to a corner never qualify.
     * Coordinates stay world values until each tile read subtracts the origin.
     */
    final boolean isBlockedRect(int srcY, int accessMask, int y, int sizeX, int x, int srcX, int sizeY, int offset) {
        try {
            reachRectCalls++;
            // The far edges are inclusive: srcX 10 with sizeX 2 gives maxX 11.
            int maxX = sizeX + srcX - 1;
            int maxY = -1 + (sizeY + srcY);
            if (srcX <= x && x <= maxX && y >= srcY && y <= maxY) {
                return true;
            }

            // The lower-x side is matched at srcX + offset, not srcX - 1, and is paired with tile
            // bit 8 and accessMask bit 8.
            if (offset + srcX == x && y >= srcY && y <= maxY && (8 & tileFlags[x - originX][y - originY]) == 0 && (8 & accessMask) == 0) {
                return true;
            }

            // Higher-x side: x is one past maxX, and tile bit 0x80 and accessMask bit 2 must be
            // clear. With maxX 11, x 12 with y in range passes if both bits are clear.
            if (1 + maxX == x && srcY <= y && maxY >= y && (tileFlags[x - originX][y - originY] & 0x80) == 0 && (2 & accessMask) == 0) {
                return true;
            }

            // Lower-y side: tile bit 2 and accessMask bit 4 must be clear.
            if (y == srcY - 1 && x >= srcX && maxX >= x && (2 & tileFlags[x - originX][y - originY]) == 0 && (4 & accessMask) == 0) {
                return true;
            }

            // Higher-y side: tile bit 0x20 and accessMask bit 1 must be clear; every other
            // position gives false.
            return y == maxY + 1 && srcX <= x && x <= maxX && (tileFlags[x - originX][y - originY] & 0x20) == 0 && (1 & accessMask) == 0;
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrapException(ex,
                    new StringBuffer("od.I(").append(srcY).append(',').append(accessMask).append(',').append(y).append(',')
                    .append(sizeX).append(',').append(x).append(',').append(srcX).append(',').append(sizeY).append(',')
                    .append(offset).append(')').toString());
        }
    }

    /**
     * Moves the camera focus toward the local entity and applies key-driven yaw and pitch
     * velocities. It then eases cameraLift toward a value set by how far the focus tile rises
     * above its 9-by-9 neighbourhood. State carries across calls in the focus fields, both
     * velocities, Globals.cameraPitch, MinimapState.yaw and cameraLift, so the easing relies on
     * repeated calls.
     */
    static final void updateCamera(byte dummy) {
        int flowFlag = client.flowFlag;
        try {
            cameraUpdateCalls++;
            // The target is computed before the dummy test, but nothing changes when dummy is
            // above -53.
            int targetX = CameraState.offsetX + MapRenderer.localEntity.fineX;
            int targetY = MapRenderer.localEntity.fineY - -GameState.offsetY;
            if (dummy > -53) {
                return;
            }

            // Snap to the target when it is too far away.
            if (ViewState.focusY - targetY < -500 || ViewState.focusY - targetY > 500 || Projection.focusX - targetX < -500 || Projection.focusX - targetX > 500) {
                Projection.focusX = targetX;
                ViewState.focusY = targetY;
            }

            if (Projection.focusX != targetX) {
                // Closes 1/16 of the gap per call with integer division: from 0 toward 320 the
                // first step is 20. A gap below 16 gives a step of 0, so the focus can stop up to
                // 15 short.
                Projection.focusX += (-Projection.focusX + targetX) / 16;
            }

            if (ViewState.focusY != targetY) {
                ViewState.focusY += (targetY + -ViewState.focusY) / 16;
            }

            yaw: {
                // Key 96 pulls yaw velocity halfway toward -24, key 97 halfway toward 24, and with
                // neither key it halves. From 0, holding 96 gives -12, -18, then -21. Key 96 wins
                // when both are held.
                if (Keyboard.pressed[96]) {
                    YawControl.velocity += (-YawControl.velocity - 24) / 2;
                    if (flowFlag == 0) {
                        break yaw;
                    }
                }
                if (!Keyboard.pressed[97]) {
                    YawControl.velocity /= 2;
                    if (flowFlag != 0) {
                        YawControl.velocity += (-YawControl.velocity + 24) / 2;
                    }
                } else {
                    YawControl.velocity += (-YawControl.velocity + 24) / 2;
                }
            }

            pitch: {
                // Pitch keys work the same way: 98 pulls toward 12 and 99 toward -12, with neither
                // it halves, and 98 takes priority.
                if (Keyboard.pressed[98]) {
                    PitchControl.velocity += (12 - PitchControl.velocity) / 2;
                    if (flowFlag == 0) {
                        break pitch;
                    }
                }
                if (Keyboard.pressed[99]) {
                    PitchControl.velocity += (-12 + -PitchControl.velocity) / 2;
                    if (flowFlag != 0) {
                        PitchControl.velocity /= 2;
                    }
                } else {
                    PitchControl.velocity /= 2;
                }
            }

            // Only half of each velocity is applied per call. Yaw wraps into 0..2047 because the &
            // applies to the whole sum.
            Globals.cameraPitch += PitchControl.velocity / 2;
            MinimapState.yaw = YawControl.velocity / 2 + MinimapState.yaw & 0x7ff;
            int maxHeightDiff = 0;
            // Both shift counts reduce to 7 once Java masks them to 5 bits, turning focus
            // coordinates into tile indices (divide by 128).
            int focusTileY = ViewState.focusY >> -1044823801;
            int focusTileX = Projection.focusX >> 1747031975;
            // Pitch is clamped to 128..383 after the velocity has been added.
            if (Globals.cameraPitch < 128) {
                Globals.cameraPitch = 128;
            }

            if (Globals.cameraPitch > 383) {
                Globals.cameraPitch = 383;
            }

            int focusHeight = Interpolator.getTileHeight(Camera.plane, Projection.focusX, ViewState.focusY, (byte) -96);
            // The scan reads tile - 4 to tile + 4 on each axis, so it runs only for tiles 4..99,
            // keeping indices within 0..103. Otherwise maxHeightDiff stays 0.
            if (focusTileY > 3 && focusTileX > 3 && focusTileY < 100 && focusTileX < 100) {
                int row = focusTileY - 4;
                boolean checkRow = flowFlag == 0;
                rows: while (true) {
                    if (!checkRow) {
                        int column = -4 + focusTileX;
                        boolean checkColumn = flowFlag == 0;
                        while (true) {
                            if (checkColumn) {
                                if (4 + focusTileX < column) {
                                    row++;
                                    checkRow = true;
                                    continue rows;
                                }
                                checkColumn = false;
                                continue;
                            }
                            int level = Camera.plane;
                            // As in decodeMapObjects, bit 2 of SceneFlags.tileFlags[1] moves the
                            // height lookup up one level, capped so the level stays at most 3.
                            if (level < 3 && (SceneFlags.tileFlags[1][row][column] & 2) == 2) {
                                level++;
                            }
                            // Only neighbours lower than the focus raise maxHeightDiff, since it
                            // starts at 0.
                            int diff = focusHeight - TileHeights.values[level][row][column];
                            if (maxHeightDiff < diff) {
                                maxHeightDiff = diff;
                            }
                            column++;
                            checkColumn = true;
                        }
                    }
                    if (4 + focusTileY < row) {
                        break;
                    }
                    checkRow = false;
                }
            }

            // Clamped to 32768..98048, so differences up to 170 all give the floor; a difference
            // of 200 gives 38400.
            int lift = 192 * maxHeightDiff;
            if (lift > 98048) {
                lift = 98048;
            }

            if (lift < 32768) {
                lift = 32768;
            }

            // It rises by 1/24 of the gap but falls by only 1/80, so it climbs faster than it
            // settles. From 32768 toward 38400 the first step is 234.
            if (cameraLift < lift) {
                cameraLift += (lift + -cameraLift) / 24;
                return;
            }

            if (lift >= cameraLift) {
                return;
            }

            cameraLift += (lift + -cameraLift) / 80;
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrapException(ex, new StringBuffer("od.P(").append(dummy).append(')').toString());
        }
    }

    /**
     * Clears, through setFlag with mask 16777215, the same bits on the same tiles that
     * addWallFlags sets for each type and rotation. With blocksProjectile it also clears the
     * projectile bits. Nothing changes unless dummy is below -37; the origin is subtracted either
     * way.
     */
    final void addWallDecorFlags(int rotation, int x, int y, int type, boolean blocksProjectile, byte dummy) {
        try {
            y -= originY;
            x -= originX;
            if (dummy >= -37) {
                return;
            }

            if (type == 0) {
                if (rotation == 0) {
                    setFlag(128, y, 16777215, x);
                    setFlag(8, y, 16777215, x - 1);
                }

                if (rotation == 1) {
                    setFlag(2, y, 16777215, x);
                    setFlag(32, y + 1, 16777215, x);
                }

                if (rotation == 2) {
                    setFlag(8, y, 16777215, x);
                    setFlag(128, y, 16777215, x + 1);
                }

                if (rotation == 3) {
                    setFlag(32, y, 16777215, x);
                    setFlag(2, y - 1, 16777215, x);
                }
            }

            if (type == 1 || type == 3) {
                if (rotation == 0) {
                    setFlag(1, y, 16777215, x);
                    setFlag(16, y + 1, 16777215, x - 1);
                }

                if (rotation == 1) {
                    setFlag(4, y, 16777215, x);
                    setFlag(64, y + 1, 16777215, x + 1);
                }

                if (rotation == 2) {
                    setFlag(16, y, 16777215, x);
                    setFlag(1, y - 1, 16777215, x + 1);
                }

                if (rotation == 3) {
                    setFlag(64, y, 16777215, x);
                    setFlag(4, y - 1, 16777215, x - 1);
                }
            }

            // Counted after the type 0, 1 and 3 branches, so every call that passes the dummy test
            // is counted, whatever its type.
            removeWallCalls++;
            if (type == 2) {
                if (rotation == 0) {
                    setFlag(130, y, 16777215, x);
                    setFlag(8, y, 16777215, x - 1);
                    setFlag(32, y + 1, 16777215, x);
                }

                if (rotation == 1) {
                    setFlag(10, y, 16777215, x);
                    setFlag(32, y + 1, 16777215, x);
                    setFlag(128, y, 16777215, x + 1);
                }

                if (rotation == 2) {
                    setFlag(40, y, 16777215, x);
                    setFlag(128, y, 16777215, x + 1);
                    setFlag(2, y - 1, 16777215, x);
                }

                if (rotation == 3) {
                    setFlag(160, y, 16777215, x);
                    setFlag(2, y - 1, 16777215, x);
                    setFlag(8, y, 16777215, x - 1);
                }
            }

            // Without blocksProjectile the projectile bits are left as they are, even if they are
            // set.
            if (!blocksProjectile) {
                return;
            }

            if (type == 0) {
                if (rotation == 0) {
                    setFlag(65536, y, 16777215, x);
                    setFlag(4096, y, 16777215, x - 1);
                }

                if (rotation == 1) {
                    setFlag(1024, y, 16777215, x);
                    setFlag(16384, y + 1, 16777215, x);
                }

                if (rotation == 2) {
                    setFlag(4096, y, 16777215, x);
                    setFlag(65536, y, 16777215, x + 1);
                }

                if (rotation == 3) {
                    setFlag(16384, y, 16777215, x);
                    setFlag(1024, y - 1, 16777215, x);
                }
            }

            if (type == 1 || type == 3) {
                if (rotation == 0) {
                    setFlag(512, y, 16777215, x);
                    setFlag(8192, y + 1, 16777215, x - 1);
                }

                if (rotation == 1) {
                    setFlag(2048, y, 16777215, x);
                    setFlag(32768, y + 1, 16777215, x + 1);
                }

                if (rotation == 2) {
                    setFlag(8192, y, 16777215, x);
                    setFlag(512, y - 1, 16777215, x + 1);
                }

                if (rotation == 3) {
                    setFlag(32768, y, 16777215, x);
                    setFlag(2048, y - 1, 16777215, x - 1);
                }
            }

            if (type != 2) {
                return;
            }

            if (rotation == 0) {
                setFlag(66560, y, 16777215, x);
                setFlag(4096, y, 16777215, x - 1);
                setFlag(16384, y + 1, 16777215, x);
            }

            if (rotation == 1) {
                setFlag(5120, y, 16777215, x);
                setFlag(16384, y + 1, 16777215, x);
                setFlag(65536, y, 16777215, x + 1);
            }

            if (rotation == 2) {
                setFlag(20480, y, 16777215, x);
                setFlag(65536, y, 16777215, x + 1);
                setFlag(1024, y - 1, 16777215, x);
            }

            if (rotation != 3) {
                return;
            }

            setFlag(81920, y, 16777215, x);
            setFlag(1024, y - 1, 16777215, x);
            setFlag(4096, y, 16777215, x - 1);
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrapException(ex,
                    new StringBuffer("od.K(").append(rotation).append(',').append(x).append(',').append(y).append(',')
                    .append(type).append(',').append(blocksProjectile).append(',').append(dummy).append(')').toString());
        }
    }

    /**
     * Combines flag into one tile given in world coordinates, subtracting the origin first. There
     * is no clipping as in addBlockFlags, so an off-grid tile throws and is rewrapped with the
     * already-shifted coordinates.
     */
    final void setBlockedFlag(int x, int y, int flag) {
        try {
            y -= originY;
            setBlockedCalls++;
            x -= originX;
            tileFlags[x][y] = IntHashMap.combineFlags(tileFlags[x][y], flag);
        } catch (RuntimeException ex) {
            throw ErrorWrapper.wrapException(ex,
                    new StringBuffer("od.A(").append(x).append(',').append(y).append(',').append(flag).append(')')
                    .toString());
        }
    }

    /** Depth of the client-script call stack (frames saved in InputHandler.actorSlots). */
    static int frameCounter = 0;

    /** Counts the remove-ignore packets sent. */
    static int unusedCount = 0;
}
