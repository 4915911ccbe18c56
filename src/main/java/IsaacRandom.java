// ISAAC keystream generator; also holds shared text constants and the menu option handler.
final class IsaacRandom {
    /**
     * Counts calls to generateResults. That includes each 256-word refill asked for by nextRandom
     * and the one refill at the end of mixState.
     */
    static StringNode separatorText;
    static int isaacCalls;
    static Archive buffer;
    /**
     * Read position for nextRandom, counting down through the output words. A value of 0 means the
     * next call must refill first. mixState leaves it at 256, so the first call returns
     * memory[255].
     */
    private int index;
    /**
     * Initialized in its own declaration, which Java runs before the static block below because it
     * comes first in the text. The block's fallbackText assignment therefore sees this node and
     * not null.
     */
    private static StringNode reloadText = TextFactory.create(64, "Please reload this page)3");
    /**
     * lookupCount, sendCount, removeCount, mixCount, checkCount, nextCount, opcodeCount, nameCount
     * and queueCount each count calls to one method. In that order they are lookupFrameValue,
     * refreshEntry, removeNameFromList, mixState, checkLoaded, nextRandom, processOpcode,
     * decodeBase37Name and queueMessage, and each is bumped inside its own method.
     */
    static int lookupCount;
    static int sendCount;
    static Interpolator pool;
    static int removeCount;
    static int spareCount;
    /**
     * The 256-word internal state. mixState fills it from the seed, and generateResults reads and
     * rewrites every entry on each refill. Nothing outside those two methods reads it here.
     */
    private int[] results;
    /**
     * The 256 output words that nextRandom hands out. The constructor first uses it to hold the
     * seed words, which mixState reads before its final refill overwrites them with output.
     */
    private int[] memory;
    static int mixCount;
    static PendingQueue messageQueue;
    /**
     * Running value that generateResults stirs with a shift-xor and adds into each step. It
     * carries over from one refill to the next, so it is never reset between batches.
     */
    private int accumulator;
    static int checkCount;
    static int nextCount;
    /**
     * Last output word written by generateResults, carried into the next step and the next refill.
     * Each refill first adds the freshly incremented counter to it.
     */
    private int last;
    static StringNode fallbackText;
    static int opcodeCount;
    static int nameCount;
    static int queueCount;
    /**
     * Grows by one per refill and is added to last before any word is computed. Successive refills
     * therefore start from different offsets even if the state array repeated.
     */
    private int counter;
    static StringNode connectingText;
    static StringNode attackText;
    static StringNode errorText;
    /**
     * Marked volatile, so a write by one thread is visible to reads on another without locking.
     * The static block sets it to 0.
     */
    static volatile int status;
    static StringNode labelText;
    static StringNode[] names;
    static StringNode friendText;
    private static StringNode loadText;
    static StringNode nullText;
    static StringNode textCopy;
    private static StringNode profileError;
    static Archive loader;

    static {
        separatorText = TextFactory.create(69, ": ");
        // reloadText is private, so this alias gives other classes the same node rather than a
        // copy. clearStatics nulls both references separately.
        fallbackText = reloadText;
        messageQueue = new PendingQueue(100);
        attackText = TextFactory.create(-84, "Angreifen");
        // Holds up to 200 names, kept parallel with UiStyle.friendNames and FriendList.friendWorlds.
        friendDisplayNames = new StringNode[200];
        labelText = TextFactory.create(-60, "(Udns");
        status = 0;
        nullText = TextFactory.create(-95, "null");
        loadText = TextFactory.create(-114, "RuneScape is loading )2 please wait)3)3)3");
        // loadText was assigned on the line above, so textCopy shares that node. Since loadText is
        // private, other classes reach the loading text through textCopy.
        textCopy = loadText;
        connectingText = TextFactory.create(114, "Spiel)2Engine wird gestartet)3)3)3");
        profileError = TextFactory.create(-100, "Error loading your profile)3");
        // Same pattern as fallbackText. The private profileError node is exposed to other classes
        // through errorText.
        errorText = profileError;
        friendText = TextFactory.create(27, " steht bereits auf Ihrer Freunde)2Liste(Q");
    }

    // Runs the menu option stored in the given slot.
    static final void processOpcode(int key, int slot) {
        // Copied once from client.flowFlag and used below to pick loop order and labelled breaks.
        // With it zero, loops test before running their body and the breaks are taken. The remarks
        // in this method describe that case.
        int flow = client.flowFlag;
        try {
            // Counted before the slot check, so rejected calls are counted too.
            ++opcodeCount;
            // ~slot > -1 holds only for a negative slot. For example, slot -1 gives ~(-1) = 0 > -1
            // and returns before any menu array is read, while slot 0 gives -1 and proceeds.
            if (~slot > -1) {
                return;
            }
            // The four menu arrays are parallel and read at the same slot. indexA and valueA act
            // as coordinates for the tile options and as plain values for the others. valueB is an
            // index into PlayerList.players or TextFactory.entities for the actor options.
            int indexA = SceneLocRenderer.indexBuffer[slot];
            int valueA = MenuParams.secondParams[slot];
            int opcode = ActionTable.types[slot];
            int valueB = MenuOptions.buffer[slot];
            // ~opcode <= -2001 means opcode >= 2000, so opcodes offset by 2000 fold back onto
            // their base branch. For example, 2033 becomes 33 and runs the same code, and 2000
            // becomes 0.
            if (~opcode <= -2001) {
                opcode -= 2000;
            }
            // ~idleCount != -1 means idleCount is nonzero, and ~opcode != -1004 means the opcode
            // isn't 1003. Any other opcode clears the idle count and requests a chat redraw.
            if (~ModelDefinition.idleCount != -1 && ~opcode != -1004) {
                ModelDefinition.idleCount = 0;
                InputState.redrawChat = true;
            }
            // Opcodes 32, 37, 30 and 10 act on the name packed from the option text. The name
            // starts five characters after the position of Hud.messagePrefix. When the marker is
            // absent, nothing happens.
            if (~opcode == -33 || ~opcode == -38 || opcode == 30 || ~opcode == -11) {
                StringNode node = Lookup.menuTexts[slot];
                int offset = node.indexOf(key - 204, Hud.messagePrefix);
                // ~offset != 0 is the same test as the offset != -1 used by the other text-parsing
                // branches.
                if (~offset != 0) {
                    // The text after the marker is trimmed and packed by parseBase37 into a long.
                    // That long is the same form UiStyle.friendNames stores and removeNameFromList
                    // compares against.
                    long packed = node.substringFrom(offset + 5, key ^ 0xffffff2f).trim(11083).parseBase37((byte)122);
                    // opcode is fixed, so exactly one of the four inner tests can match. The ~
                    // forms are plain equality: ~opcode == -38 is 37, -31 is 30 and -11 is 10.
                    if (opcode == 32) {
                        ListActions.addName(64, packed);
                    }
                    if (~opcode == -38) {
                        ActionScheduler.scheduleAction(key - 24324, packed);
                    }
                    if (~opcode == -31) {
                        removeNameFromList((byte)-106, packed);
                    }
                    if (~opcode == -11) {
                        PendingQueue.removeKey(packed, (byte)114);
                    }
                }
            }
            // ~opcode == -14 selects opcode 13. That opcode is also picked up by the script branch
            // after the shared selection resets, so one click runs both.
            if (~opcode == -14) {
                ActorManager.sendOption(-1974, valueA, valueB, indexA);
            }
            // The opening at line 99 happens only when Archive.continueState is -1. Recording valueA
            // afterward blocks a second open until it is reset.
            if (~opcode == -52 && ~Archive.continueState == 0) {
                EntityList.selectTarget(7, 0, valueA);
                Archive.continueState = valueA;
            }
            if (~opcode == -19) {
                // Actor-targeted options in this method share one pattern. An empty slot in
                // PlayerList.players or TextFactory.entities silently skips the whole action,
                // including the click bookkeeping and the packet.
                MapObject obj = PlayerList.players[valueB];
                if (obj != null) {
                    // Walks from the local entity's first path tile to the target's first path
                    // tile. Actor options pass 1 in the first and fifth arguments and ignore the
                    // result, while tile options try 0 first.
                    TileData.route(1, 0, (byte)-49, obj.yPath[0], 1, obj.xPath[0], false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                    // The click bookkeeping shared by most walking options. The mouse position
                    // goes to Scheduler.clickX and DefinitionCache.clickY, Cache.crossState
                    // becomes 2 and StreamLoader.initialized is cleared. Statement order varies
                    // between branches, but these four stores don't depend on each other.
                    DefinitionCache.clickY = EntityRegistry.mouseY;
                    Cursor.targetCount++;
                    StreamLoader.initialized = 0;
                    Scheduler.clickX = TextFactory.mouseX;
                    Cache.crossState = 2;
                    // Starts a packet with opcode 212 on MinimapState.outPacket. The write order
                    // that follows is the packet layout, so reordering writes changes what is
                    // sent. The last three fields are the item selection stored by opcode 41.
                    MinimapState.outPacket.writeOpcode(212, -106);
                    MinimapState.outPacket.writeShortAdd(valueB, -112);
                    MinimapState.outPacket.writeMedium(SceneRenderer.spareCounter, true);
                    MinimapState.outPacket.writeByteOffset(CameraPosition.selectedWidget, 16711680);
                    MinimapState.outPacket.writeShortLittle(-154901368, MinimapState.selectedIndex);
                }
            }
            // Tile-targeted pattern: route is tried with 0 in the first and fifth arguments, and
            // only a false result retries with 1. indexA sits in the same argument slot as an
            // actor's xPath[0], and valueA in the same slot as yPath[0].
            if (opcode == 33) {
                boolean ok = TileData.route(0, 0, (byte)-57, valueA, 0, indexA, false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                ++Archive.useCount;
                if (!ok) {
                    TileData.route(1, 0, (byte)-124, valueA, 1, indexA, false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                }
                StreamLoader.initialized = 0;
                DefinitionCache.clickY = EntityRegistry.mouseY;
                Scheduler.clickX = TextFactory.mouseX;
                Cache.crossState = 2;
                MinimapState.outPacket.writeOpcode(151, key - 272);
                MinimapState.outPacket.writeShort((byte)38, valueB);
                // indexA - -CameraState.baseX is indexA + baseX. Tile coordinates are sent with
                // baseX added to indexA and MembershipPanel.viewOffset added to valueA; for
                // example, indexA 10 with baseX 3200 sends 3210.
                MinimapState.outPacket.writeShortLittle(key ^ 0xF6C46422, indexA - -CameraState.baseX);
                MinimapState.outPacket.writeShort((byte)38, valueA - -MembershipPanel.viewOffset);
            }
            if (opcode == 19) {
                boolean ok = TileData.route(0, 0, (byte)-103, valueA, 0, indexA, false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                ++Animation.takeCount;
                if (!ok) {
                    TileData.route(1, 0, (byte)-74, valueA, 1, indexA, false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                }
                StreamLoader.initialized = 0;
                Cache.crossState = 2;
                DefinitionCache.clickY = EntityRegistry.mouseY;
                Scheduler.clickX = TextFactory.mouseX;
                MinimapState.outPacket.writeOpcode(188, -114);
                MinimapState.outPacket.writeShort((byte)38, MembershipPanel.viewOffset + valueA);
                MinimapState.outPacket.writeShort((byte)38, valueB);
                MinimapState.outPacket.writeByteOffset(CameraState.baseX + indexA, key ^ 0xff00aa);
            }
            // ~opcode == -36 selects 35. Like the other branches that end with the targetType
            // tail, it has no route call or click bookkeeping. It stores valueA in
            // HuffmanCodec.lastValue, indexA in NpcDefinition.lastIndex and resets
            // ErrorWrapper.cycle.
            if (~opcode == -36) {
                ++CameraTarget.clickCount;
                MinimapState.outPacket.writeOpcode(236, key - 294);
                MinimapState.outPacket.writeInt(valueA, true);
                MinimapState.outPacket.writeByteOffset(valueB, 16711680);
                MinimapState.outPacket.writeShortAdd(indexA, 92);
                HuffmanCodec.lastValue = valueA;
                Archive.targetType = 2;
                // Java masks int shift counts to five bits, so -1903387152 shifts by 16 and this
                // compares the high half of valueA with CacheNode.activeId. targetType starts at
                // 2, becomes 1 on this match and 3 on a lastSlotState match. The later test wins,
                // so valueA 0x00050003 with activeId 5 ends at 1, or at 3 if lastSlotState is also
                // 5.
                if (valueA >> -1903387152 == CacheNode.activeId) {
                    Archive.targetType = 1;
                }
                if (valueA >> 2124778256 == MembershipPanel.lastSlotState) {
                    Archive.targetType = 3;
                }
                ErrorWrapper.cycle = 0;
                NpcDefinition.lastIndex = indexA;
            }
            // Opcode 23: a player-targeted option that sends only the player index after walking.
            if (opcode == 23) {
                MapObject obj = PlayerList.players[valueB];
                if (obj != null) {
                    ++InputState.interactCount;
                    TileData.route(1, 0, (byte)-94, obj.yPath[0], 1, obj.xPath[0], false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                    StreamLoader.initialized = 0;
                    Scheduler.clickX = TextFactory.mouseX;
                    Cache.crossState = 2;
                    DefinitionCache.clickY = EntityRegistry.mouseY;
                    MinimapState.outPacket.writeOpcode(122, key ^ 0xffffff2c);
                    MinimapState.outPacket.writeShortLittle(key ^ 0xF6C46422, valueB);
                }
            }
            if (~opcode == -47) {
                boolean ok = TileData.route(0, 0, (byte)-112, valueA, 0, indexA, false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                ++MapRenderer.zCount;
                if (!ok) {
                    TileData.route(1, 0, (byte)-124, valueA, 1, indexA, false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                }
                Cache.crossState = 2;
                StreamLoader.initialized = 0;
                Scheduler.clickX = TextFactory.mouseX;
                DefinitionCache.clickY = EntityRegistry.mouseY;
                MinimapState.outPacket.writeOpcode(73, -109);
                MinimapState.outPacket.writeIntOffsets(SceneRenderer.spareCounter, 1526613544);
                MinimapState.outPacket.writeShortLittle(-154901368, MinimapState.selectedIndex);
                MinimapState.outPacket.writeByteOffset(CameraPosition.selectedWidget, 16711680);
                MinimapState.outPacket.writeShortLittle(-154901368, MembershipPanel.viewOffset + valueA);
                MinimapState.outPacket.writeShortLittle(-154901368, valueB);
                MinimapState.outPacket.writeShortLittle(-154901368, indexA - -CameraState.baseX);
            }
            // Opcode 22 looks up TextFactory.entities rather than PlayerList.players. It sends the
            // item selection stored by opcode 41 along with the index.
            if (opcode == 22) {
                MapObject obj = TextFactory.entities[valueB];
                if (obj != null) {
                    ++MapState.followCount;
                    TileData.route(1, 0, (byte)-51, obj.yPath[0], 1, obj.xPath[0], false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                    Scheduler.clickX = TextFactory.mouseX;
                    StreamLoader.initialized = 0;
                    Cache.crossState = 2;
                    DefinitionCache.clickY = EntityRegistry.mouseY;
                    MinimapState.outPacket.writeOpcode(235, key - 280);
                    MinimapState.outPacket.writeIntLittle(key - 170, SceneRenderer.spareCounter);
                    MinimapState.outPacket.writeByteOffset(CameraPosition.selectedWidget, 16711680);
                    MinimapState.outPacket.writeByteOffset(MinimapState.selectedIndex, 16711680);
                    MinimapState.outPacket.writeShortLittle(-154901368, valueB);
                }
            }
            // Opcode 5: entity-targeted, with counter, walk and bookkeeping, then only the index
            // as a byte.
            if (opcode == 5) {
                MapObject obj = TextFactory.entities[valueB];
                if (obj != null) {
                    TileData.route(1, 0, (byte)-112, obj.yPath[0], 1, obj.xPath[0], false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                    StreamLoader.initialized = 0;
                    ++VertexNormal.pickCount;
                    Scheduler.clickX = TextFactory.mouseX;
                    DefinitionCache.clickY = EntityRegistry.mouseY;
                    Cache.crossState = 2;
                    MinimapState.outPacket.writeOpcode(161, -104);
                    MinimapState.outPacket.writeByteOffset(valueB, 16711680);
                }
            }
            // Opcode 26 uses the targetType tail with no walking. Its shift counts also reduce to
            // 16.
            if (~opcode == -27) {
                ++ActionStats.optionCount;
                MinimapState.outPacket.writeOpcode(20, key ^ 0xffffff28);
                MinimapState.outPacket.writeShortAdd(indexA, 67);
                MinimapState.outPacket.writeMedium(valueA, true);
                MinimapState.outPacket.writeShortLittle(-154901368, valueB);
                Archive.targetType = 2;
                ErrorWrapper.cycle = 0;
                HuffmanCodec.lastValue = valueA;
                if (~CacheNode.activeId == ~(valueA >> -69655824)) {
                    Archive.targetType = 1;
                }
                if (~MembershipPanel.lastSlotState == ~(valueA >> 1072867792)) {
                    Archive.targetType = 3;
                }
                NpcDefinition.lastIndex = indexA;
            }
            // Opcode 56 ignores the result of MapState.tryMove, so the packet goes out even when
            // tryMove returns false. Opcodes 25 and 7 differ here and send only on true.
            if (opcode == 56) {
                ++DefinitionCache.placeCount;
                MapState.tryMove(valueA, 2607, indexA, valueB);
                MinimapState.outPacket.writeOpcode(77, -114);
                MinimapState.outPacket.writeShortLittle(key ^ 0xF6C46422, CameraState.baseX + indexA);
                MinimapState.outPacket.writeShortLittle(key ^ 0xF6C46422, MembershipPanel.viewOffset + valueA);
                // Masking with 0x1FFFD5E2 and shifting by 14 (the count reduces to 14) keeps bits
                // 14 to 28 of valueB. That is the same 15-bit field opcode 1004 gets with 32767 &
                // valueB >> 14; for example, valueB 81920 (5 << 14) sends 5.
                MinimapState.outPacket.writeShortAdd((0x1FFFD5E2 & valueB) >> -1156290482, -68);
            }
            // Opcode 1004 does bookkeeping but no route call, then sends the 15-bit field from
            // valueB.
            if (opcode == 1004) {
                Cache.crossState = 2;
                ++Display.inspectCount;
                Scheduler.clickX = TextFactory.mouseX;
                DefinitionCache.clickY = EntityRegistry.mouseY;
                StreamLoader.initialized = 0;
                MinimapState.outPacket.writeOpcode(156, key ^ 0xffffff2d);
                // The shift count reduces to 14, and >> binds tighter than &, so this is 32767 &
                // (valueB >> 14).
                MinimapState.outPacket.writeShortLittle(-154901368, 32767 & valueB >> -1369295026);
            }
            // Opcode 2 sends valueA, then may update a client setting. ~vertexGroups[0][0] == -6
            // means the first entry is 5, and vertexGroups[0][1] then names the Ticker.clientVarps
            // slot. A repeat click still sends the packet but, with the value already equal, skips
            // applySetting and the redraw.
            if (opcode == 2) {
                ++Display.toggleCount;
                MinimapState.outPacket.writeOpcode(170, key ^ 0xffffff2a);
                MinimapState.outPacket.writeMedium(valueA, true);
                NpcDefinition npc = EntityRegistry.lookup((byte)-38, valueA);
                if (npc.vertexGroups != null && ~npc.vertexGroups[0][0] == -6) {
                    int index = npc.vertexGroups[0][1];
                    if (~npc.xOffsets[0] != ~Ticker.clientVarps[index]) {
                        Ticker.clientVarps[index] = npc.xOffsets[0];
                        FileCache.applySetting(117, index);
                        Flags.redraw = true;
                    }
                }
            }
            // Opcode 8: packet 21 followed by the targetType tail. Here lastIndex is set between
            // the two tests, which changes nothing in the outcome.
            if (~opcode == -9) {
                MinimapState.outPacket.writeOpcode(21, -110);
                ++Camera.selectCount;
                MinimapState.outPacket.writeMedium(valueA, true);
                MinimapState.outPacket.writeByteOffset(valueB, 16711680);
                MinimapState.outPacket.writeShort((byte)38, indexA);
                HuffmanCodec.lastValue = valueA;
                ErrorWrapper.cycle = 0;
                Archive.targetType = 2;
                if (CacheNode.activeId == valueA >> 1416938800) {
                    Archive.targetType = 1;
                }
                NpcDefinition.lastIndex = indexA;
                if (MembershipPanel.lastSlotState == valueA >> 583271920) {
                    Archive.targetType = 3;
                }
            }
            // Opcode 3 sends the opcode-41 item selection together with the slot values, then runs
            // the targetType tail.
            if (~opcode == -4) {
                MinimapState.outPacket.writeOpcode(60, -110);
                ++ActorManager.useCount;
                MinimapState.outPacket.writeIntLittle(key ^ 0xAA, SceneRenderer.spareCounter);
                MinimapState.outPacket.writeShortLittle(key ^ 0xF6C46422, valueB);
                MinimapState.outPacket.writeShortAdd(indexA, -58);
                MinimapState.outPacket.writeShortAdd(MinimapState.selectedIndex, -75);
                MinimapState.outPacket.writeShortAdd(CameraPosition.selectedWidget, key - 118);
                MinimapState.outPacket.writeInt(valueA, true);
                HuffmanCodec.lastValue = valueA;
                NpcDefinition.lastIndex = indexA;
                Archive.targetType = 2;
                ErrorWrapper.cycle = 0;
                if (valueA >> 94851920 == CacheNode.activeId) {
                    Archive.targetType = 1;
                }
                if (~(valueA >> 1386605488) == ~MembershipPanel.lastSlotState) {
                    Archive.targetType = 3;
                }
            }
            // Opcode 17: tryMove with its result ignored, then the 15-bit field of valueB as the
            // last short.
            if (~opcode == -18) {
                MapState.tryMove(valueA, 2607, indexA, valueB);
                ++RenderHelper.dropCount;
                MinimapState.outPacket.writeOpcode(139, -101);
                MinimapState.outPacket.writeShortAdd(MembershipPanel.viewOffset + valueA, -106);
                MinimapState.outPacket.writeByteOffset(indexA + CameraState.baseX, key ^ 0xff00aa);
                MinimapState.outPacket.writeShortAdd(32767 & valueB >> 1383955054, key ^ 0xffffff61);
            }
            // Opcode 43: packet 126, then the targetType tail.
            if (opcode == 43) {
                ++MenuOptions.optionCount;
                MinimapState.outPacket.writeOpcode(126, -103);
                MinimapState.outPacket.writeByteOffset(indexA, 16711680);
                MinimapState.outPacket.writeShortLittle(-154901368, valueB);
                MinimapState.outPacket.writeIntLittle(0, valueA);
                ErrorWrapper.cycle = 0;
                NpcDefinition.lastIndex = indexA;
                Archive.targetType = 2;
                if (CacheNode.activeId == valueA >> -462810960) {
                    Archive.targetType = 1;
                }
                HuffmanCodec.lastValue = valueA;
                if (valueA >> -531328240 == MembershipPanel.lastSlotState) {
                    Archive.targetType = 3;
                }
            }
            // Opcode 21 walks to a tile and sends Buffer.selectedItem and Drawing.selectedSlot,
            // the selection stored by opcode 4.
            if (opcode == 21) {
                if (!TileData.route(0, 0, (byte)-60, valueA, 0, indexA, false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0)) {
                    TileData.route(1, 0, (byte)-83, valueA, 1, indexA, false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                }
                DefinitionCache.clickY = EntityRegistry.mouseY;
                Scheduler.clickX = TextFactory.mouseX;
                ++ActorManager.castCount;
                StreamLoader.initialized = 0;
                Cache.crossState = 2;
                MinimapState.outPacket.writeOpcode(251, key - 293);
                MinimapState.outPacket.writeShortLittle(-154901368, CameraState.baseX + indexA);
                MinimapState.outPacket.writeShortLittle(key - 154901538, valueB);
                MinimapState.outPacket.writeMedium(Buffer.selectedItem, true);
                MinimapState.outPacket.writeShortLittle(-154901368, valueA - -MembershipPanel.viewOffset);
                MinimapState.outPacket.writeShortAdd(Drawing.selectedSlot, 46);
            }
            // Opcode 1001 does its bookkeeping before the entity lookup. An empty
            // TextFactory.entities slot therefore still records the click but sends nothing.
            if (opcode == 1001) {
                DefinitionCache.clickY = EntityRegistry.mouseY;
                Cache.crossState = 2;
                Scheduler.clickX = TextFactory.mouseX;
                StreamLoader.initialized = 0;
                MapRenderer scene = TextFactory.entities[valueB];
                if (scene != null) {
                    ObjectDefinition entity = scene.definition;
                    // A non-null modelIds swaps the definition for getVariant's result. A null
                    // result skips the packet and the counter.
                    if (entity.modelIds != null) {
                        entity = entity.getVariant(-124);
                    }
                    if (entity != null) {
                        MinimapState.outPacket.writeOpcode(204, -126);
                        MinimapState.outPacket.writeShortLittle(key - 154901538, entity.cacheKey);
                        ++GameState.examineCount;
                    }
                }
            }
            // Opcode 14. The labelled block lets the active-id case leave without touching the
            // pending id.
            chatOption: {
                if (~opcode == -15) {
                    StringNode node = Lookup.menuTexts[slot];
                    int offset = node.indexOf(key ^ 0xffffff74, Hud.messagePrefix);
                    if (offset != -1) {
                        // When CacheNode.activeId isn't -1, the close text is added to chat and
                        // the labelled break skips the reset. Only activeId -1 reaches
                        // NetworkClient.reset and the pending-id copy.
                        if (CacheNode.activeId != -1) {
                            BufferAllocator.addMessage(0, MapObject.defaultColor, (byte)73, ActorManager.closeInterfaceText);
                            if (flow == 0) {
                                break chatOption;
                            }
                        }
                        NetworkClient.reset((byte)-124);
                        if (InputState.pendingId != -1) {
                            // offset - -5 is offset + 5, skipping past the marker as in the other
                            // text parsers. The chained store on the next line gives
                            // Scheduler.currentId and CacheNode.activeId the same pending id.
                            MapObject.pendingName = node.substringFrom(offset - -5, -123).trim(11083);
                            Scheduler.currentId = CacheNode.activeId = InputState.pendingId;
                            ByteReader.loggedIn = false;
                        }
                    }
                }
            }
            // Opcode 55 moves Overlay.marker to a point 4 less on each axis. Without
            // InputMode.useTarget it uses the mouse position; with it, indexA and valueA.
            if (opcode == 55) {
                if (!InputMode.useTarget) {
                    Overlay.marker.moveTo(-4 + TextFactory.mouseX, EntityRegistry.mouseY - 4);
                    if (flow != 0) {
                        Overlay.marker.moveTo(indexA - 4, valueA - 4);
                    }
                } else {
                    Overlay.marker.moveTo(indexA - 4, valueA - 4);
                }
            }
            // Opcode 42 searches the first NpcDefinition.lastAnim entries of UiStyle.friendNames
            // for the packed name. With flowFlag zero the loop stops at the first match, so index
            // is the lowest matching position or -1.
            if (opcode == 42) {
                StringNode node = Lookup.menuTexts[slot];
                int offset = node.indexOf(key ^ 0xffffff74, Hud.messagePrefix);
                if (~offset != 0) {
                    long packed = node.substringFrom(offset - -5, -123).trim(key ^ 0x2BE1).parseBase37((byte)93);
                    int index = -1;
                    int i = 0;
                    boolean atCheck = flow == 0;
                    while (true) {
                        if (!atCheck) {
                            if (~packed == ~UiStyle.friendNames[i]) {
                                index = i;
                                if (flow == 0) {
                                    break;
                                }
                            }
                            i++;
                            atCheck = true;
                            continue;
                        }
                        // ~i <= ~lastAnim is i >= lastAnim, which ends the scan.
                        if (~i <= ~NpcDefinition.lastAnim) {
                            break;
                        }
                        atCheck = false;
                    }
                    // ~friendWorlds[index] < -1 means the stored world is above 0; zero or below
                    // leaves the prompt closed. The prompt takes the long key and the display name
                    // from the same position, relying on the three friend arrays staying parallel.
                    if (index != -1 && ~FriendList.friendWorlds[index] < -1) {
                        InputFlags.dirty = true;
                        InputState.redrawChat = true;
                        TextEncoder.animState = 3;
                        TextInputs.chatText = MapObject.defaultColor;
                        ModelDefinition.idleCount = 0;
                        MessageTarget.nameKey = UiStyle.friendNames[index];
                        MapObject.promptText = Cache.concat(new StringNode[]{RegionData.prefixText, friendDisplayNames[index]}, true);
                    }
                }
            }
            // Opcode 52: tile walk with retry, then x, valueB and y in that order.
            if (~opcode == -53) {
                ++TextFactory.useCount;
                if (!TileData.route(0, 0, (byte)-90, valueA, 0, indexA, false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0)) {
                    TileData.route(1, 0, (byte)-75, valueA, 1, indexA, false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                }
                DefinitionCache.clickY = EntityRegistry.mouseY;
                Scheduler.clickX = TextFactory.mouseX;
                StreamLoader.initialized = 0;
                Cache.crossState = 2;
                MinimapState.outPacket.writeOpcode(127, -118);
                MinimapState.outPacket.writeShort((byte)38, indexA + CameraState.baseX);
                MinimapState.outPacket.writeByteOffset(valueB, key + 16711510);
                MinimapState.outPacket.writeShort((byte)38, valueA + MembershipPanel.viewOffset);
            }
            // Opcode 4 stores a selection from the definition looked up by valueA. The early
            // return skips the shared resets below that would clear spellSelected and
            // selectionMode. The Buffer.selectedItem and Drawing.selectedSlot set here are what
            // opcodes 21, 7, 45, 20, 9 and 47 send.
            if (~opcode == -5) {
                NpcDefinition npc = EntityRegistry.lookup((byte)-38, valueA);
                ObjectDefinition.clearSelectedItem((byte) -90);
                SpellState.targetFlags = npc.idleDelay;
                Cursor.selectionMode = 0;
                Flags.redraw = true;
                Buffer.selectedItem = valueA;
                Drawing.selectedSlot = -1;
                CameraState.spellSelected = 1;
                Scheduler.spellActionLabel = npc.headIcon;
                BaseSprite.selectedSpellName = Cache.concat(new StringNode[]{MapFlags.examineLabel, npc.backupSprite, Hud.messagePrefix}, true);
                // ~targetFlags == -17 means targetFlags is 16. That value also redraws the sidebar
                // and sets KeyState.mode to 3.
                if (~SpellState.targetFlags == -17) {
                    Flags.redraw = true;
                    Flags.redrawSidebar = true;
                    KeyState.mode = 3;
                }
                return;
            }
            // Opcode 25 sends only when MapState.tryMove returns true. Because && short-circuits,
            // tryMove isn't called at all for other opcodes.
            if (~opcode == -26 && MapState.tryMove(valueA, 2607, indexA, valueB)) {
                MinimapState.outPacket.writeOpcode(63, key ^ 0xffffff28);
                MinimapState.outPacket.writeIntLittle(0, SceneRenderer.spareCounter);
                ++ErrorWrapper.actionCount;
                MinimapState.outPacket.writeByteOffset(CameraPosition.selectedWidget, 16711680);
                MinimapState.outPacket.writeByteOffset(MembershipPanel.viewOffset + valueA, key ^ 0xff00aa);
                MinimapState.outPacket.writeShortLittle(-154901368, (0x1FFFCA41 & valueB) >> -1324930290);
                MinimapState.outPacket.writeByteOffset(CameraState.baseX + indexA, 16711680);
                MinimapState.outPacket.writeShort((byte)38, MinimapState.selectedIndex);
            }
            // Opcode 24: packet 233, then the targetType tail.
            if (~opcode == -25) {
                ++MembershipPanel.optionCount;
                MinimapState.outPacket.writeOpcode(233, -110);
                MinimapState.outPacket.writeShortAdd(indexA, -127);
                MinimapState.outPacket.writeIntLittle(0, valueA);
                MinimapState.outPacket.writeShortAdd(valueB, -108);
                NpcDefinition.lastIndex = indexA;
                ErrorWrapper.cycle = 0;
                Archive.targetType = 2;
                HuffmanCodec.lastValue = valueA;
                if (CacheNode.activeId == valueA >> -347007120) {
                    Archive.targetType = 1;
                }
                if (MembershipPanel.lastSlotState == valueA >> 4455152) {
                    Archive.targetType = 3;
                }
            }
            // Opcode 48: like 17, tryMove's result is ignored and the 15-bit field of valueB is
            // sent.
            if (~opcode == -49) {
                MapState.tryMove(valueA, 2607, indexA, valueB);
                ++AudioResampler.actionCount;
                MinimapState.outPacket.writeOpcode(187, key - 282);
                MinimapState.outPacket.writeShortLittle(key ^ 0xF6C46422, 32767 & valueB >> -933480434);
                MinimapState.outPacket.writeShortLittle(-154901368, valueA + MembershipPanel.viewOffset);
                MinimapState.outPacket.writeByteOffset(indexA + CameraState.baseX, 16711680);
            }
            // Opcode 38 sends packet 56, the same packet the name-search branch writes for opcode
            // 57.
            if (~opcode == -39) {
                MapObject obj = PlayerList.players[valueB];
                if (obj != null) {
                    TileData.route(1, 0, (byte)-66, obj.yPath[0], 1, obj.xPath[0], false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                    Cache.crossState = 2;
                    ++Cursor.pickCount;
                    DefinitionCache.clickY = EntityRegistry.mouseY;
                    StreamLoader.initialized = 0;
                    Scheduler.clickX = TextFactory.mouseX;
                    MinimapState.outPacket.writeOpcode(56, -122);
                    MinimapState.outPacket.writeByteOffset(valueB, 16711680);
                }
            }
            // Opcode 39: tile walk with retry, then valueB, x and y.
            if (~opcode == -40) {
                ++ModelDefinition.updateCount;
                if (!TileData.route(0, 0, (byte)-89, valueA, 0, indexA, false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0)) {
                    TileData.route(1, 0, (byte)-88, valueA, 1, indexA, false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                }
                Cache.crossState = 2;
                Scheduler.clickX = TextFactory.mouseX;
                DefinitionCache.clickY = EntityRegistry.mouseY;
                StreamLoader.initialized = 0;
                MinimapState.outPacket.writeOpcode(105, -121);
                MinimapState.outPacket.writeByteOffset(valueB, key ^ 0xff00aa);
                MinimapState.outPacket.writeShortLittle(key ^ 0xF6C46422, indexA - -CameraState.baseX);
                MinimapState.outPacket.writeByteOffset(MembershipPanel.viewOffset + valueA, 16711680);
            }
            // Opcode 7 sends only when tryMove succeeds. The packet carries the 15-bit field and
            // the opcode-4 selection.
            if (~opcode == -8 && MapState.tryMove(valueA, 2607, indexA, valueB)) {
                ++Locations.useCount;
                MinimapState.outPacket.writeOpcode(155, -128);
                MinimapState.outPacket.writeShortAdd((valueB & 0x1FFFC01C) >> 234908462, 23);
                MinimapState.outPacket.writeShortLittle(key - 154901538, valueA - -MembershipPanel.viewOffset);
                MinimapState.outPacket.writeShortLittle(-154901368, CameraState.baseX + indexA);
                MinimapState.outPacket.writeShortAdd(Drawing.selectedSlot, 34);
                MinimapState.outPacket.writeIntLittle(0, Buffer.selectedItem);
            }
            // Opcode 45: entity-targeted, sending the index with the opcode-4 selection.
            if (opcode == 45) {
                MapObject obj = TextFactory.entities[valueB];
                if (obj != null) {
                    TileData.route(1, 0, (byte)-55, obj.yPath[0], 1, obj.xPath[0], false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                    DefinitionCache.clickY = EntityRegistry.mouseY;
                    Scheduler.clickX = TextFactory.mouseX;
                    StreamLoader.initialized = 0;
                    ++Display.castCount;
                    Cache.crossState = 2;
                    MinimapState.outPacket.writeOpcode(250, -101);
                    MinimapState.outPacket.writeShort((byte)38, valueB);
                    MinimapState.outPacket.writeIntLittle(key ^ 0xAA, Buffer.selectedItem);
                    MinimapState.outPacket.writeByteOffset(Drawing.selectedSlot, 16711680);
                }
            }
            // Opcode 40: packet 87, then the targetType tail.
            if (opcode == 40) {
                MinimapState.outPacket.writeOpcode(87, key ^ 0xffffff33);
                MinimapState.outPacket.writeShort((byte)38, valueB);
                ++TextStrings.useCount;
                MinimapState.outPacket.writeByteOffset(indexA, 16711680);
                MinimapState.outPacket.writeInt(valueA, true);
                HuffmanCodec.lastValue = valueA;
                Archive.targetType = 2;
                if (~CacheNode.activeId == ~(valueA >> 1161444176)) {
                    Archive.targetType = 1;
                }
                if (~(valueA >> 1400115376) == ~MembershipPanel.lastSlotState) {
                    Archive.targetType = 3;
                }
                ErrorWrapper.cycle = 0;
                NpcDefinition.lastIndex = indexA;
            }
            // Opcode 11: packet 196, then the targetType tail.
            if (opcode == 11) {
                ++HuffmanCodec.castCount;
                MinimapState.outPacket.writeOpcode(196, -117);
                MinimapState.outPacket.writeShort((byte)38, indexA);
                MinimapState.outPacket.writeShort((byte)38, valueB);
                MinimapState.outPacket.writeIntOffsets(valueA, 1526613544);
                HuffmanCodec.lastValue = valueA;
                ErrorWrapper.cycle = 0;
                Archive.targetType = 2;
                if (~CacheNode.activeId == ~(valueA >> -797635504)) {
                    Archive.targetType = 1;
                }
                NpcDefinition.lastIndex = indexA;
                if (MembershipPanel.lastSlotState == valueA >> -1057086032) {
                    Archive.targetType = 3;
                }
            }
            // Opcode 12: tryMove result ignored, then x, the 15-bit field and y.
            if (opcode == 12) {
                ++MenuText.useCount;
                MapState.tryMove(valueA, 2607, indexA, valueB);
                MinimapState.outPacket.writeOpcode(253, -104);
                MinimapState.outPacket.writeShortLittle(key - 154901538, CameraState.baseX + indexA);
                MinimapState.outPacket.writeShortAdd((0x1FFFC30F & valueB) >> 648317742, -108);
                MinimapState.outPacket.writeShortLittle(-154901368, valueA - -MembershipPanel.viewOffset);
            }
            // Opcode 34: packet 2, then the targetType tail.
            if (~opcode == -35) {
                ++StreamLoader.optionCount;
                MinimapState.outPacket.writeOpcode(2, -101);
                MinimapState.outPacket.writeShort((byte)38, indexA);
                MinimapState.outPacket.writeShortAdd(valueB, -84);
                MinimapState.outPacket.writeIntLittle(0, valueA);
                Archive.targetType = 2;
                ErrorWrapper.cycle = 0;
                if (~(valueA >> 1576873456) == ~CacheNode.activeId) {
                    Archive.targetType = 1;
                }
                HuffmanCodec.lastValue = valueA;
                if (MembershipPanel.lastSlotState == valueA >> 1668133552) {
                    Archive.targetType = 3;
                }
                NpcDefinition.lastIndex = indexA;
            }
            // Opcode 20 sends indexA, both selection values and valueA. It has no walk and no
            // targetType tail.
            if (~opcode == -21) {
                MinimapState.outPacket.writeOpcode(245, -116);
                MinimapState.outPacket.writeByteOffset(indexA, 16711680);
                ++SpellStats.castCount;
                MinimapState.outPacket.writeIntOffsets(Buffer.selectedItem, 1526613544);
                MinimapState.outPacket.writeIntOffsets(valueA, 1526613544);
                MinimapState.outPacket.writeByteOffset(Drawing.selectedSlot, key + 16711510);
            }
            // Opcode 1005: tryMove result ignored, then x, y and the 15-bit field of valueB.
            if (opcode == 1005) {
                MapState.tryMove(valueA, 2607, indexA, valueB);
                MinimapState.outPacket.writeOpcode(150, -109);
                ++Locations.examineCount;
                MinimapState.outPacket.writeShort((byte)38, indexA + CameraState.baseX);
                MinimapState.outPacket.writeShortAdd(MembershipPanel.viewOffset + valueA, -88);
                MinimapState.outPacket.writeShortAdd((0x1FFFD0F4 & valueB) >> -1660113458, key - 75);
            }
            // Opcode 1: entity-targeted, sending only the index as a short.
            if (~opcode == -2) {
                MapObject obj = TextFactory.entities[valueB];
                if (obj != null) {
                    ++InputState.followCount;
                    TileData.route(1, 0, (byte)-61, obj.yPath[0], 1, obj.xPath[0], false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                    StreamLoader.initialized = 0;
                    Cache.crossState = 2;
                    DefinitionCache.clickY = EntityRegistry.mouseY;
                    Scheduler.clickX = TextFactory.mouseX;
                    MinimapState.outPacket.writeOpcode(111, -115);
                    MinimapState.outPacket.writeShort((byte)38, valueB);
                }
            }
            // Opcode 49: player-targeted packet 160 with the index.
            if (~opcode == -50) {
                MapObject obj = PlayerList.players[valueB];
                if (obj != null) {
                    TileData.route(1, 0, (byte)-118, obj.yPath[0], 1, obj.xPath[0], false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                    ++InputState.tradeCount;
                    DefinitionCache.clickY = EntityRegistry.mouseY;
                    StreamLoader.initialized = 0;
                    Cache.crossState = 2;
                    Scheduler.clickX = TextFactory.mouseX;
                    MinimapState.outPacket.writeOpcode(160, -107);
                    MinimapState.outPacket.writeShortLittle(key - 154901538, valueB);
                }
            }
            // Opcode 53: player-targeted packet 114 with the index.
            if (opcode == 53) {
                MapObject obj = PlayerList.players[valueB];
                if (obj != null) {
                    ++IntHashMap.actionCount;
                    TileData.route(1, 0, (byte)-65, obj.yPath[0], 1, obj.xPath[0], false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                    Scheduler.clickX = TextFactory.mouseX;
                    DefinitionCache.clickY = EntityRegistry.mouseY;
                    Cache.crossState = 2;
                    StreamLoader.initialized = 0;
                    MinimapState.outPacket.writeOpcode(114, key ^ 0xffffff39);
                    MinimapState.outPacket.writeShortLittle(-154901368, valueB);
                }
            }
            // Opcode 6 sends packet 62, the same packet the name-search branch writes for opcode
            // 50.
            if (opcode == 6) {
                MapObject obj = PlayerList.players[valueB];
                if (obj != null) {
                    TileData.route(1, 0, (byte)-98, obj.yPath[0], 1, obj.xPath[0], false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                    StreamLoader.initialized = 0;
                    DefinitionCache.clickY = EntityRegistry.mouseY;
                    Scheduler.clickX = TextFactory.mouseX;
                    Cache.crossState = 2;
                    MinimapState.outPacket.writeOpcode(62, -127);
                    ++MinimapState.reportCount;
                    MinimapState.outPacket.writeByteOffset(valueB, 16711680);
                }
            }
            // Opcode 1002 records the click and sends valueB without checking
            // TextFactory.entities.
            if (opcode == 1002) {
                DefinitionCache.clickY = EntityRegistry.mouseY;
                StreamLoader.initialized = 0;
                Cache.crossState = 2;
                Scheduler.clickX = TextFactory.mouseX;
                ++DefinitionCache.examineCount;
                MinimapState.outPacket.writeOpcode(128, key ^ 0xffffff26);
                MinimapState.outPacket.writeByteOffset(valueB, 16711680);
            }
            // Opcode 1006: ~colors[indexA] > -100001 means colors[indexA] < 100000. Below that,
            // packet 128 is sent as in opcode 1002. At 100000 or more, the number and the name
            // from AnimationSet.get(valueB, 1) go to chat locally: 99999 sends, 100000 shows. The
            // targetType tail runs either way.
            if (opcode == 1006) {
                NpcDefinition npc = EntityRegistry.lookup((byte)-38, valueA);
                if (npc == null || ~npc.colors[indexA] > -100001) {
                    ++DefinitionCache.examineCount;
                    MinimapState.outPacket.writeOpcode(128, -104);
                    MinimapState.outPacket.writeByteOffset(valueB, key ^ 0xff00aa);
                    if (flow != 0) {
                        BufferAllocator.addMessage(0, MapObject.defaultColor, (byte)120, Cache.concat(new StringNode[]{Config.intToText(npc.colors[indexA], true), Separators.joinText, AnimationSet.get(valueB, 1).ownerSprite}, true));
                    }
                } else {
                    BufferAllocator.addMessage(0, MapObject.defaultColor, (byte)120, Cache.concat(new StringNode[]{Config.intToText(npc.colors[indexA], true), Separators.joinText, AnimationSet.get(valueB, 1).ownerSprite}, true));
                }
                NpcDefinition.lastIndex = indexA;
                HuffmanCodec.lastValue = valueA;
                ErrorWrapper.cycle = 0;
                Archive.targetType = 2;
                if (~(valueA >> -1088600784) == ~CacheNode.activeId) {
                    Archive.targetType = 1;
                }
                if (~(valueA >> 668403056) == ~MembershipPanel.lastSlotState) {
                    Archive.targetType = 3;
                }
            }
            if (opcode == 44) {
                MapObject obj = TextFactory.entities[valueB];
                if (obj != null) {
                    TileData.route(1, 0, (byte)-110, obj.yPath[0], 1, obj.xPath[0], false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                    Cache.crossState = 2;
                    StreamLoader.initialized = 0;
                    ++Renderable.actionCount;
                    DefinitionCache.clickY = EntityRegistry.mouseY;
                    Scheduler.clickX = TextFactory.mouseX;
                    MinimapState.outPacket.writeOpcode(180, -112);
                    MinimapState.outPacket.writeShort((byte)38, valueB);
                }
            }
            // Opcode 41 stores the selection later written by 108, 46, 22, 3 and 25: valueA in
            // spareCounter, valueB in selectedWidget, indexA in selectedIndex. It returns early so
            // the selectionMode reset below doesn't undo the 1 set here.
            if (~opcode == -42) {
                ObjectDefinition.clearSelectedItem((byte) -90);
                MinimapState.selectedIndex = indexA;
                Flags.redraw = true;
                SceneRenderer.spareCounter = valueA;
                CameraPosition.selectedWidget = valueB;
                Cursor.selectionMode = 1;
                ObjectDefinition.pendingFont = Cache.concat(new StringNode[]{Config.itemNameColor, AnimationSet.get(valueB, 1).ownerSprite, Hud.messagePrefix}, true);
                // If concat yields null, MapObject.defaultColor is used instead, so pendingFont is
                // non-null once this branch returns.
                if (ObjectDefinition.pendingFont == null) {
                    ObjectDefinition.pendingFont = MapObject.defaultColor;
                }
                return;
            }
            // Opcode 27: packet 81, then the targetType tail.
            if (~opcode == -28) {
                ++BufferAllocator.useCount;
                MinimapState.outPacket.writeOpcode(81, key - 297);
                MinimapState.outPacket.writeShortLittle(-154901368, indexA);
                MinimapState.outPacket.writeInt(valueA, true);
                MinimapState.outPacket.writeShortLittle(key ^ 0xF6C46422, valueB);
                HuffmanCodec.lastValue = valueA;
                NpcDefinition.lastIndex = indexA;
                Archive.targetType = 2;
                ErrorWrapper.cycle = 0;
                if (~(valueA >> 1726610576) == ~CacheNode.activeId) {
                    Archive.targetType = 1;
                }
                if (~MembershipPanel.lastSlotState == ~(valueA >> -1541885552)) {
                    Archive.targetType = 3;
                }
            }
            // Opcode 54: entity-targeted packet 164 with the index.
            if (opcode == 54) {
                MapObject obj = TextFactory.entities[valueB];
                if (obj != null) {
                    ++Animation.npcCount;
                    TileData.route(1, 0, (byte)-105, obj.yPath[0], 1, obj.xPath[0], false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                    Scheduler.clickX = TextFactory.mouseX;
                    Cache.crossState = 2;
                    DefinitionCache.clickY = EntityRegistry.mouseY;
                    StreamLoader.initialized = 0;
                    MinimapState.outPacket.writeOpcode(164, -114);
                    MinimapState.outPacket.writeShortAdd(valueB, key - 295);
                }
            }
            // Opcode 29: entity-targeted packet 119 with the index.
            if (opcode == 29) {
                MapObject obj = TextFactory.entities[valueB];
                if (obj != null) {
                    TileData.route(1, 0, (byte)-90, obj.yPath[0], 1, obj.xPath[0], false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                    Cache.crossState = 2;
                    ++MapState.actionCount;
                    Scheduler.clickX = TextFactory.mouseX;
                    StreamLoader.initialized = 0;
                    DefinitionCache.clickY = EntityRegistry.mouseY;
                    MinimapState.outPacket.writeOpcode(119, -112);
                    MinimapState.outPacket.writeShortAdd(valueB, key ^ 0xD6);
                }
            }
            // Opcode 15: packet 42, then the targetType tail.
            if (opcode == 15) {
                ++BaseSprite.useCount;
                MinimapState.outPacket.writeOpcode(42, key ^ 0xffffff28);
                MinimapState.outPacket.writeShortAdd(valueB, key ^ 0xffffff30);
                MinimapState.outPacket.writeShortLittle(key - 154901538, indexA);
                MinimapState.outPacket.writeIntLittle(0, valueA);
                ErrorWrapper.cycle = 0;
                HuffmanCodec.lastValue = valueA;
                Archive.targetType = 2;
                NpcDefinition.lastIndex = indexA;
                if (~(valueA >> 1280273424) == ~CacheNode.activeId) {
                    Archive.targetType = 1;
                }
                if (MembershipPanel.lastSlotState == valueA >> 283699472) {
                    Archive.targetType = 3;
                }
            }
            // Opcode 16 does the same lookup as opcode 2 but flips the setting. 1 - v turns 0 into
            // 1 and 1 into 0, and other values map too, 3 to -2. Unlike opcode 2, applySetting and
            // the redraw run on every matching click.
            if (opcode == 16) {
                MinimapState.outPacket.writeOpcode(170, key - 276);
                MinimapState.outPacket.writeMedium(valueA, true);
                NpcDefinition npc = EntityRegistry.lookup((byte)-38, valueA);
                if (npc.vertexGroups != null && ~npc.vertexGroups[0][0] == -6) {
                    int index = npc.vertexGroups[0][1];
                    Ticker.clientVarps[index] = 1 - Ticker.clientVarps[index];
                    FileCache.applySetting(123, index);
                    Flags.redraw = true;
                }
                ++Display.toggleCount;
            }
            // Opcode 9: player-targeted, sending the opcode-4 selection with the player index.
            if (opcode == 9) {
                MapObject obj = PlayerList.players[valueB];
                if (obj != null) {
                    TileData.route(1, 0, (byte)-59, obj.yPath[0], 1, obj.xPath[0], false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                    Cache.crossState = 2;
                    Scheduler.clickX = TextFactory.mouseX;
                    DefinitionCache.clickY = EntityRegistry.mouseY;
                    ++Drawing.castCount;
                    StreamLoader.initialized = 0;
                    MinimapState.outPacket.writeOpcode(84, -105);
                    MinimapState.outPacket.writeShortLittle(-154901368, Drawing.selectedSlot);
                    MinimapState.outPacket.writeShort((byte)38, valueB);
                    MinimapState.outPacket.writeInt(Buffer.selectedItem, true);
                }
            }
            // Opcode 36 only resets the network client. The shared steps below still run.
            if (opcode == 36) {
                NetworkClient.reset((byte)-127);
            }
            // Opcode 28: tile walk with retry, then y, valueB and x.
            if (~opcode == -29) {
                boolean ok = TileData.route(0, 0, (byte)-59, valueA, 0, indexA, false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                ++VertexNormal.useCount;
                if (!ok) {
                    TileData.route(1, 0, (byte)-58, valueA, 1, indexA, false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                }
                DefinitionCache.clickY = EntityRegistry.mouseY;
                StreamLoader.initialized = 0;
                Scheduler.clickX = TextFactory.mouseX;
                Cache.crossState = 2;
                MinimapState.outPacket.writeOpcode(26, -111);
                MinimapState.outPacket.writeShortAdd(MembershipPanel.viewOffset + valueA, -115);
                MinimapState.outPacket.writeByteOffset(valueB, 16711680);
                MinimapState.outPacket.writeShort((byte)38, CameraState.baseX + indexA);
            }
            // Opcode 47 sends the slot values with the opcode-4 selection, then runs the
            // targetType tail.
            if (~opcode == -48) {
                ++OutputPort.castCount;
                MinimapState.outPacket.writeOpcode(162, -118);
                MinimapState.outPacket.writeByteOffset(indexA, 16711680);
                MinimapState.outPacket.writeInt(valueA, true);
                MinimapState.outPacket.writeMedium(Buffer.selectedItem, true);
                MinimapState.outPacket.writeShortAdd(Drawing.selectedSlot, key - 125);
                MinimapState.outPacket.writeByteOffset(valueB, 16711680);
                ErrorWrapper.cycle = 0;
                HuffmanCodec.lastValue = valueA;
                Archive.targetType = 2;
                if (CacheNode.activeId == valueA >> -630468464) {
                    Archive.targetType = 1;
                }
                NpcDefinition.lastIndex = indexA;
                if (~(valueA >> -518849392) == ~MembershipPanel.lastSlotState) {
                    Archive.targetType = 3;
                }
            }
            // Reached by every opcode that got past the slot check and didn't return early,
            // whether or not a branch matched. With key 170 it is skipped; otherwise an entry is
            // queued and the timer reset.
            if (key != 170) {
                queueMessage(-68, null, null, true);
            }
            // Opcode 31 unloads the open dialog first, then stores -1 so later code sees none
            // open.
            if (opcode == 31) {
                ActorManager.unloadInterface(FrameSet.openDialog, (byte)-22);
                InputState.redrawChat = true;
                FrameSet.openDialog = -1;
            }
            // Opcodes 57 and 50 turn the text after the marker into an uppercase identifier. They
            // scan the players listed in SceneList.entityIndices, comparing displayName without
            // case. With flowFlag zero only the first match walks and sends: 57 sends packet 56
            // and 50 sends 62, each with the list index.
            if (~opcode == -58 || opcode == 50) {
                StringNode node = Lookup.menuTexts[slot];
                int offset = node.indexOf(-34, Hud.messagePrefix);
                if (offset != -1) {
                    StringNode node2 = node.substringFrom(offset - -5, key - 293).trim(11083).toIdentifier(16368).toUpperCaseLatin(-14211);
                    int found = 0;
                    int i = 0;
                    boolean atCheck = flow == 0;
                    while (true) {
                        if (!atCheck) {
                            // Empty slots and players without a display name are skipped.
                            Locations other = PlayerList.players[SceneList.entityIndices[i]];
                            if (other != null && other.displayName != null && other.displayName.equalsIgnoreCase(node2, (byte)-38)) {
                                TileData.route(1, 0, (byte)-77, other.yPath[0], 1, other.xPath[0], false, MapRenderer.localEntity.xPath[0], 2, 0, MapRenderer.localEntity.yPath[0], 0);
                                if (~opcode == -58) {
                                    ++Cursor.pickCount;
                                    MinimapState.outPacket.writeOpcode(56, -110);
                                    MinimapState.outPacket.writeByteOffset(SceneList.entityIndices[i], 16711680);
                                }
                                if (~opcode == -51) {
                                    MinimapState.outPacket.writeOpcode(62, key ^ 0xffffff31);
                                    MinimapState.outPacket.writeByteOffset(SceneList.entityIndices[i], key + 16711510);
                                    ++MinimapState.reportCount;
                                }
                                found = 1;
                                if (flow == 0) {
                                    break;
                                }
                            }
                            i++;
                            atCheck = true;
                            continue;
                        }
                        // ~unusedIndex >= ~i is unusedIndex <= i, so i runs from 0 to unusedIndex
                        // - 1.
                        if (~ObjectDefinition.unusedIndex >= ~i) {
                            break;
                        }
                        atCheck = false;
                    }
                    // When no player matched, chat shows EntityList.notFoundText followed by the
                    // converted name.
                    if (found == 0) {
                        BufferAllocator.addMessage(0, MapObject.defaultColor, (byte)80, Cache.concat(new StringNode[]{EntityList.notFoundText, node2}, true));
                    }
                }
            }
            // Opcode 58: when the definition's width is above 0, ListActions.canUse decides. With
            // width 0 or less, allowed stays true and packet 170 is sent.
            if (~opcode == -59) {
                boolean allowed = true;
                NpcDefinition npc = EntityRegistry.lookup((byte)-38, valueA);
                if (npc.width > 0) {
                    allowed = ListActions.canUse(key - 168, npc);
                }
                if (allowed) {
                    ++Display.toggleCount;
                    MinimapState.outPacket.writeOpcode(170, -120);
                    MinimapState.outPacket.writeMedium(valueA, true);
                }
            }
            // Shared resets: a nonzero selection mode is cleared and a selected spell dropped.
            // Opcodes 4 and 41 return before here, which is why their selections survive; other
            // opcodes that reach this point clear both.
            if (~Cursor.selectionMode != -1) {
                Flags.redraw = true;
                Cursor.selectionMode = 0;
            }
            if (~CameraState.spellSelected != -1) {
                ObjectDefinition.clearSelectedItem((byte) -90);
                Flags.redraw = true;
            }
            // Opcode 13 runs a script, after the resets above and after the sendOption call near
            // the top.
            if (opcode == 13) {
                NpcDefinition npc = EntityRegistry.lookup((byte)-38, valueA);
                int index = valueB;
                int scan = indexA;
                // subModels replaces the definition only when indexA is a valid index into it, and
                // scan then becomes -1. The script runs only if scan ends at -1. With three
                // subModels, indexA 2 runs subModels[2]'s bodyFrames, indexA -1 runs the
                // definition's own, and indexA 5 returns.
                if (npc != null && npc.subModels != null && scan != -1 && npc.subModels.length > scan) {
                    npc = npc.subModels[scan];
                    scan = -1;
                }
                if (npc == null || npc.bodyFrames == null || ~scan != 0) {
                    return;
                }
                // Passes valueB through as the script's index argument, along with the chosen
                // definition.
                FileBuffer.runScript(npc.bodyFrames, 0, 0, index, 100, npc);
            }
            return;
        }
        catch (RuntimeException runtimeException) {
            // Any RuntimeException is rethrown through ErrorWrapper.wrapException, tagged with a
            // short method name and the arguments. The other methods here do the same.
            throw ErrorWrapper.wrapException(runtimeException, new StringBuffer().append("ua.D(").append(key).append(',').append(slot).append(')').toString());
        }
    }

    // Refills the output block from the internal state.
    private final void generateResults(int mode) {
        // Snapshot of client.flowFlag. With it zero, the loop below tests idx before each step and
        // covers idx 0 to 255.
        int flow = client.flowFlag;
        try {
            isaacCalls++;
            // nextRandom and mixState both pass 1, so index is left alone here and each caller
            // sets it after the refill.
            if (mode != 1) {
                this.index = 8;
            }
            // Adds the incremented counter to last once per refill, before any word is computed.
            this.last += ++this.counter;
            int idx = 0;
            boolean atCheck = flow == 0;
            while (true) {
                if (atCheck) {
                    if (idx >= 256) {
                        return;
                    }
                    atCheck = false;
                } else {
                    // prev is the old state word at idx. It selects the next state word and is
                    // added into this step's output.
                    int prev = this.results[idx];
                    shift: {
                        // The shift-xor on accumulator cycles with idx mod 4; under Java's
                        // five-bit masking the counts reduce to 13, 6, 2 and 16. So idx 0 mod 4
                        // shifts left 13, 1 right 6 unsigned, 2 left 2, and 3 right 16 unsigned.
                        if ((idx & 2) == 0) {
                            if (~(idx & 1) == -1) {
                                this.accumulator ^= this.accumulator << -966594067;
                                if (flow == 0) {
                                    break shift;
                                }
                            }
                            this.accumulator ^= this.accumulator >>> -220834970;
                            if (flow == 0) {
                                break shift;
                            }
                        }
                        if (~(1 & idx) == -1) {
                            this.accumulator ^= this.accumulator << 820089186;
                            if (flow != 0) {
                                this.accumulator ^= this.accumulator >>> -800836880;
                            }
                        } else {
                            this.accumulator ^= this.accumulator >>> -800836880;
                        }
                    }
                    // Adds the state word half a table away: (128 + idx) & 255, so idx 200 reads
                    // results[72].
                    this.accumulator += this.results[0xFF & 128 + idx];
                    int next;
                    // New state word: last plus accumulator plus the word chosen from prev shifted
                    // right by 2 (1153625634 reduces to 2). It replaces results[idx], so later
                    // steps in this refill see the new value.
                    this.results[idx] = next = this.last + (this.accumulator + this.results[MapLoader.bitAnd(prev >> 1153625634, 255)]);
                    // Output word: prev plus a state word chosen from next, shifted right by 8 and
                    // then 2 (the counts reduce to 8 and 2). The value goes into memory[idx] and
                    // also becomes last for the next step.
                    this.memory[idx] = this.last = this.results[MapLoader.bitAnd(261231, next) >> 478554344 >> -1478473182] - -prev;
                    ++idx;
                    atCheck = true;
                }
            }
        }
        catch (RuntimeException runtimeException) {
            throw ErrorWrapper.wrapException(runtimeException, new StringBuffer().append("ua.G(").append(mode).append(')').toString());
        }
    }

    // Decodes a base-37 packed name into a text node.
    static final StringNode decodeBase37Name(long value, int check) {
        // Snapshot of client.flowFlag steering both digit loops; with it zero they test before
        // each step.
        int flow = client.flowFlag;
        try {
            nameCount++;
            // ~value < -1L means value > 0, so zero and negative values return null. Values at or
            // above the upper constant also return null.
            if (~value < -1L && value < 6582952005840035281L) {
                // When the lowest base-37 digit equals check, null is returned. For example, check
                // 8 rejects 45 (1·37 + 8). refreshEntry's -96 fails the range test before this.
                if (check == value % 37L) {
                    return null;
                }
                // First pass: len ends as the number of base-37 digits. For example, 38 (1·37 + 1)
                // gives 2.
                int len = 0;
                long rem = value;
                boolean atCheck = flow == 0;
                while (true) {
                    if (atCheck) {
                        if (~rem == -1L) {
                            // Second pass fills bytes from the end, taking the lowest digit as cur
                            // - value·37 and mapping it through ZoneCheck.alphabet. value reaching
                            // 0 ends the loop with len back at 0. For 38, bytes[1] = alphabet[1],
                            // then bytes[0] = alphabet[1].
                            byte[] bytes = new byte[len];
                            boolean atEnd = flow == 0;
                            while (true) {
                                if (atEnd) {
                                    if (value == 0L) {
                                        // The node is built by setting its bytes and length fields
                                        // directly.
                                        StringNode node = new StringNode();
                                        node.bytes = bytes;
                                        node.length = bytes.length;
                                        return node;
                                    }
                                    atEnd = false;
                                    continue;
                                }
                                long cur = value;
                                value /= 37L;
                                len--;
                                bytes[len] = ZoneCheck.alphabet[(int)(cur + -(value * 37L))];
                                atEnd = true;
                            }
                        }
                        atCheck = false;
                        continue;
                    }
                    len++;
                    rem /= 37L;
                    atCheck = true;
                }
            }
            return null;
        }
        catch (RuntimeException runtimeException) {
            throw ErrorWrapper.wrapException(runtimeException, new StringBuffer().append("ua.B(").append(value).append(',').append(check).append(')').toString());
        }
    }

    /**
     * Removes the first UiStyle.friendNames entry equal to value among the first
     * NpcDefinition.lastAnim. Later entries of all three parallel friend arrays shift down one
     * place, then packet 163 carries the long. A value not in the list changes nothing and sends
     * nothing.
     */
    static final void removeNameFromList(byte mode, long value) {
        int flow = client.flowFlag;
        try {
            removeCount++;
            // A value of 0 is ignored before any search.
            if (value == 0L) {
                return;
            }
            // processOpcode passes -106, below this threshold, so its calls go straight to the
            // search.
            if (mode >= -100) {
                IsaacRandom.removeNameFromList((byte)116, -93L);
            }
            int idx = 0;
            boolean atCheck = flow == 0;
            while (true) {
                if (atCheck) {
                    // ~lastAnim >= ~idx is idx >= lastAnim, so the search covers indices 0 to
                    // lastAnim - 1.
                    if (~NpcDefinition.lastAnim >= ~idx) {
                        return;
                    }
                    atCheck = false;
                } else {
                    if (UiStyle.friendNames[idx] == value) {
                        Flags.redraw = true;
                        ++CameraTarget.removeCount;
                        // The count drops before the shift loop, which then copies j + 1 into j up
                        // to the new count. Removing index 0 of 3: the count becomes 2 and entries
                        // 1 and 2 move to 0 and 1, while slot 2 keeps its old contents.
                        --NpcDefinition.lastAnim;
                        int j = idx;
                        boolean atEnd = flow == 0;
                        while (true) {
                            if (atEnd) {
                                if (~NpcDefinition.lastAnim >= ~j) {
                                    // The packet is written only after the shift, and the method
                                    // returns at once, so later duplicates of value stay in the
                                    // list.
                                    MinimapState.outPacket.writeOpcode(163, -105);
                                    MinimapState.outPacket.writeLong(-108, value);
                                    return;
                                }
                                atEnd = false;
                                continue;
                            }
                            friendDisplayNames[j] = friendDisplayNames[1 + j];
                            FriendList.friendWorlds[j] = FriendList.friendWorlds[j + 1];
                            UiStyle.friendNames[j] = UiStyle.friendNames[j - -1];
                            j++;
                            atEnd = true;
                        }
                    }
                    idx++;
                    atCheck = true;
                }
            }
        }
        catch (RuntimeException runtimeException) {
            throw ErrorWrapper.wrapException(runtimeException, new StringBuffer().append("ua.I(").append(mode).append(',').append(value).append(')').toString());
        }
    }

    /**
     * Sets this class's static object references to null; the int counters, status and names are
     * left as they were. friendDisplayNames, which opcode 42 and removeNameFromList read, is among
     * those set to null.
     */
    public static void clearStatics(byte mode) {
        try {
            nullText = null;
            attackText = null;
            textCopy = null;
            separatorText = null;
            friendDisplayNames = null;
            errorText = null;
            labelText = null;
            loader = null;
            // Any mode other than 39 also calls removeNameFromList before the remaining references
            // are cleared.
            if (mode != 39) {
                IsaacRandom.removeNameFromList((byte)58, -16L);
            }
            buffer = null;
            connectingText = null;
            fallbackText = null;
            loadText = null;
            reloadText = null;
            pool = null;
            profileError = null;
            messageQueue = null;
            friendText = null;
        }
        catch (RuntimeException runtimeException) {
            throw ErrorWrapper.wrapException(runtimeException, new StringBuffer().append("ua.C(").append(mode).append(')').toString());
        }
    }

    /**
     * Fetches a FrameSet from OutputPort.frameCache by id. It returns values[frame], or -1 when
     * the set is absent or frame is out of range.
     */
    static final int lookupFrameValue(int frame, int id, int max) {
        try {
            FrameSet set = (FrameSet)OutputPort.frameCache.get(25239, id);
            ++lookupCount;
            if (set == null) {
                return -1;
            }
            // ~frame <= max means frame >= -max - 1, and ~frame > ~length means frame < length.
            // With max -1 the range is 0 to length - 1, so with 4 values frame 3 returns values[3]
            // and frame 4 returns -1. A stored -1 looks the same as a miss.
            if (~frame <= max && ~frame > ~set.values.length) {
                return set.values[frame];
            }
            return -1;
        }
        catch (RuntimeException runtimeException) {
            throw ErrorWrapper.wrapException(runtimeException, new StringBuffer().append("ua.F(").append(frame).append(',').append(id).append(',').append(max).append(')').toString());
        }
    }

    /**
     * Returns whether AnimationSet.current is set. A false argument also sets attackText to null.
     */
    static final boolean checkLoaded(boolean clear) {
        try {
            ++checkCount;
            if (!clear) {
                attackText = null;
            }
            if (AnimationSet.current == null) {
                return false;
            }
            return true;
        }
        catch (RuntimeException runtimeException) {
            throw ErrorWrapper.wrapException(runtimeException, new StringBuffer().append("ua.K(").append(clear).append(')').toString());
        }
    }

    /**
     * Returns output words from memory, from index 255 down to 0. After seeding, index is 256, so
     * the first call returns memory[255]. When index is 0 the call refills, sets 255 and returns
     * the fresh memory[255]; each batch yields 256 words.
     */
    final int nextRandom(int key) {
        try {
            if (this.index-- == 0) {
                this.generateResults(1);
                this.index = 255;
            }
            // A key above -78 first calls refreshEntry(-67, 120, 65). Its check of 65 skips the
            // name decode, but playback of id 120 still starts when MusicPlayer.volume is nonzero.
            if (key > -78) {
                refreshEntry(-67, 120, (byte)65);
            }
            ++nextCount;
            return this.memory[this.index];
        }
        catch (RuntimeException runtimeException) {
            throw ErrorWrapper.wrapException(runtimeException, new StringBuffer().append("ua.A(").append(key).append(')').toString());
        }
    }

    // Seeds the state from the golden ratio and the seed words.
    private final void mixState(int rounds) {
        // Snapshot of client.flowFlag; with it zero, each of the three loops tests before its
        // body.
        int flow = client.flowFlag;
        try {
            mixCount++;
            // The constructor passes 56, above 45, so this call is skipped during seeding.
            if (rounds <= 45) {
                IsaacRandom.removeNameFromList((byte)-45, 12L);
            }
            // All eight mixing words start at 0x9E3779B9, which is -1640531527 as a signed int.
            int h7 = -1640531527;
            int h0 = -1640531527;
            int h1 = -1640531527;
            int h2 = -1640531527;
            int h3 = -1640531527;
            int h4 = -1640531527;
            int h5 = -1640531527;
            int h6 = -1640531527;
            int round = 0;
            boolean atCheck = flow == 0;
            while (true) {
                if (atCheck) {
                    // ~round <= -5 is round >= 4, so four scrambling rounds run before any seed
                    // word is mixed in.
                    if (~round <= -5) {
                        break;
                    }
                    atCheck = false;
                } else {
                    // One round of the eight-word mix. Under Java's five-bit masking the shift
                    // counts reduce to 11, 2, 8, 16, 10, 4, 8 and 9, in the order they appear.
                    int t1 = h6 ^ h5 << 724742091;
                    int t2 = h5 + h4;
                    int t3 = h3 + t1;
                    int t4 = t2 ^ h4 >>> 1753291970;
                    int t5 = h4 + t3 ^ t3 << -1333381944;
                    int t6 = h2 + t4;
                    int t7 = h1 + t5;
                    h3 = t3 + t6 ^ t6 >>> 1884039792;
                    int t8 = h0 + h3;
                    h2 = t6 + t7 ^ t7 << -1223347254;
                    int t9 = h7 + h2;
                    h1 = t7 + t8 ^ t8 >>> 1319837604;
                    int t10 = t1 + h1;
                    h0 = t8 + t9 ^ t9 << -1957638808;
                    h5 = t4 + h0;
                    h7 = t9 + t10 ^ t10 >>> 653942825;
                    h6 = t10 + h5;
                    h4 = t5 + h7;
                    round++;
                    atCheck = true;
                }
            }
            int k = 0;
            atCheck = flow == 0;
            while (true) {
                if (atCheck) {
                    // ~k <= -257 is k >= 256: 32 groups of eight words. Each group is added into
                    // the running words, mixed, and stored into results at the same positions.
                    if (~k <= -257) {
                        break;
                    }
                    atCheck = false;
                } else {
                    // The words come from memory, where the constructor placed the seed. Positions
                    // the seed didn't reach are still zero from allocation.
                    int t1 = h0 + this.memory[k - -6];
                    int t2 = h5 + this.memory[1 + k];
                    int t3 = h2 + this.memory[4 + k];
                    int t4 = h1 + this.memory[5 + k];
                    int t5 = h3 + this.memory[k + 3];
                    int t6 = h4 + this.memory[2 + k];
                    int t7 = h6 + this.memory[k] ^ t2 << -445422165;
                    int t8 = h7 + this.memory[7 + k];
                    int t9 = t2 + t6;
                    int t10 = t5 + t7;
                    int t11 = t9 ^ t6 >>> 790185858;
                    int t12 = t6 + t10 ^ t10 << 570888168;
                    int t13 = t3 + t11;
                    int t14 = t4 + t12;
                    h3 = t10 + t13 ^ t13 >>> -992622672;
                    int t15 = t1 + h3;
                    h2 = t13 + t14 ^ t14 << 92041162;
                    int t16 = t14 + t15;
                    int t17 = t8 + h2;
                    h1 = t16 ^ t15 >>> -217664092;
                    int t18 = t7 + h1;
                    h0 = t15 + t17 ^ t17 << 1770167112;
                    h5 = t11 + h0;
                    h7 = t17 + t18 ^ t18 >>> 1646814185;
                    h4 = t12 + h7;
                    h6 = t18 + h5;
                    this.results[k] = h6;
                    this.results[k + 1] = h5;
                    this.results[2 + k] = h4;
                    this.results[3 + k] = h3;
                    this.results[k + 4] = h2;
                    this.results[k - -5] = h1;
                    this.results[6 + k] = h0;
                    this.results[7 + k] = h7;
                    k += 8;
                    atCheck = true;
                }
            }
            int k2 = 0;
            atCheck = flow == 0;
            while (true) {
                if (atCheck) {
                    if (k2 >= 256) {
                        // After both passes, one refill overwrites memory with output, replacing
                        // the seed. Setting index to 256 makes nextRandom's first call read
                        // memory[255] without refilling again.
                        this.generateResults(1);
                        this.index = 256;
                        return;
                    }
                    atCheck = false;
                } else {
                    // This pass reads the results written by the first pass, not the seed, with
                    // the same mix and shift counts.
                    int t1 = h1 + this.results[5 + k2];
                    int t2 = h7 + this.results[7 + k2];
                    int t3 = h0 + this.results[k2 - -6];
                    int t4 = h3 + this.results[k2 + 3];
                    int t5 = h4 + this.results[k2 + 2];
                    int t6 = h6 + this.results[k2];
                    int t7 = h5 + this.results[k2 - -1];
                    int t8 = h2 + this.results[k2 + 4];
                    int t9 = t6 ^ t7 << 1859122347;
                    int t10 = t7 + t5 ^ t5 >>> -1234082590;
                    int t11 = t4 + t9;
                    int t12 = t5 + t11;
                    int t13 = t8 + t10;
                    int t14 = t12 ^ t11 << -1607636984;
                    int t15 = t1 + t14;
                    h3 = t11 + t13 ^ t13 >>> -656603376;
                    int t16 = t3 + h3;
                    h2 = t13 + t15 ^ t15 << -1530142230;
                    int t17 = t2 + h2;
                    h1 = t15 + t16 ^ t16 >>> -917833980;
                    h0 = t16 + t17 ^ t17 << -1740294200;
                    int t18 = t9 + h1;
                    int t19 = t17 + t18;
                    h5 = t10 + h0;
                    h7 = t19 ^ t18 >>> 906697929;
                    h6 = t18 + h5;
                    h4 = t14 + h7;
                    this.results[k2] = h6;
                    this.results[k2 - -1] = h5;
                    this.results[2 + k2] = h4;
                    this.results[3 + k2] = h3;
                    this.results[4 + k2] = h2;
                    this.results[5 + k2] = h1;
                    this.results[k2 + 6] = h0;
                    this.results[k2 - -7] = h7;
                    k2 += 8;
                    atCheck = true;
                }
            }
        }
        catch (RuntimeException runtimeException) {
            throw ErrorWrapper.wrapException(runtimeException, new StringBuffer().append("ua.J(").append(rounds).append(')').toString());
        }
    }

    /**
     * Plays id through MidiPlayer.play when MusicPlayer.volume is nonzero and id isn't -1, storing
     * value in CacheNode.retryDelay. A check of 30 or less then calls decodeBase37Name with -96,
     * which returns null.
     */
    static final void refreshEntry(int value, int id, byte check) {
        try {
            ++sendCount;
            // ~id != 0 is id != -1.
            if (MusicPlayer.volume != 0 && ~id != 0) {
                MidiPlayer.play(false, MapState.cache, id, 1, MusicPlayer.volume, true, 0);
                CacheNode.retryDelay = value;
            }
            if (check > 30) {
                return;
            }
            IsaacRandom.decodeBase37Name(-96L, 8);
        }
        catch (RuntimeException runtimeException) {
            throw ErrorWrapper.wrapException(runtimeException, new StringBuffer().append("ua.E(").append(value).append(',').append(id).append(',').append(check).append(')').toString());
        }
    }

    /**
     * Builds a DefinitionCache entry with opcode 1 and the given key, data and writer. It appends
     * the entry to PendingQueue.cacheBuffer while holding that buffer's monitor. When flush is
     * true it then calls IntHashMap.resetTimer.
     */
    static final void queueMessage(int id, Archive input, FileCache file, boolean flush) {
        try {
            ++queueCount;
            DefinitionCache entry = new DefinitionCache();
            entry.key = id;
            entry.data = file;
            entry.writer = input;
            entry.opcode = 1;
            // synchronized excludes only code that locks this same object, so other users of
            // cacheBuffer need the same lock for the append to be exclusive.
            synchronized (PendingQueue.cacheBuffer) {
                PendingQueue.cacheBuffer.add(12800, entry);
            }
            if (!flush) {
                return;
            }
            IntHashMap.resetTimer(-111);
        }
        catch (RuntimeException runtimeException) {
            // Reference arguments show up in the wrapped message as {...} or null, not as their
            // contents.
            throw ErrorWrapper.wrapException(runtimeException, new StringBuffer().append("ua.H(").append(id).append(',').append(input != null ? "{...}" : "null").append(',').append(file != null ? "{...}" : "null").append(',').append(flush).append(')').toString());
        }
    }

    /**
     * Copies seed into memory from index 0, leaving any later words zero, then mixes. A seed
     * longer than 256 words runs past memory, and the resulting exception is rethrown wrapped.
     */
    IsaacRandom(int[] seed) {
        int flow = client.flowFlag;
        try {
            this.results = new int[256];
            this.memory = new int[256];
            int idx = 0;
            boolean atCheck = flow == 0;
            while (true) {
                if (atCheck) {
                    if (idx >= seed.length) {
                        // mixState reads memory, so the copy must be complete before this call.
                        this.mixState(56);
                        return;
                    }
                    atCheck = false;
                } else {
                    this.memory[idx] = seed[idx];
                    ++idx;
                    atCheck = true;
                }
            }
        }
        catch (RuntimeException runtimeException) {
            throw ErrorWrapper.wrapException(runtimeException, new StringBuffer().append("ua.<init>(").append(seed != null ? "{...}" : "null").append(')').toString());
        }
    }

    /**
     * Display name of each friend, in friend-list order.
     */
    static StringNode[] friendDisplayNames;
}
