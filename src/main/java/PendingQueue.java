/*
 * Keeps a bounded set of Buffer records reachable by a long key: recordCache finds a record by
 * key, recordList orders records for eviction, and pendingCount counts the slots still free out of
 * capacity. findRecord re-adds a hit to recordList, putRecord spends a free slot or evicts the
 * record polled from recordList before inserting, releaseRecord unlinks a record and frees its
 * slot, and drainQueue empties recordList and frees all slots. Static helpers beside it handle
 * scrollbar input, interface animation frames, ignore-list removal and queued sound effects, and
 * the methods rethrow runtime failures through ErrorWrapper with their arguments.
 */
import java.awt.Canvas;

final class PendingQueue {
    static int updateCounter;
    static int idleCounter;
    static int cycle;
    static BaseSprite activeWidget;
    static Sprite[] zoneArray;
    static StringNode skillLabel = TextFactory.create(68, "Fertigkeit)2");
    static StringNode promptText;
    static int gameTick;
    static Canvas gameCanvas;
    static int searchCounter;
    static int lookupCount;
    static int depthCounter;
    /**
     * Compared against the record polled for eviction in putRecord; when it is the one polled, it
     * is unlinked and reset and a second record is evicted as well.
     */
    private Buffer placeholderRecord = new Buffer();
    static int lastIndex;
    /**
     * Set to -33 by putRecord whenever its salt is not 50.
     */
    static int stamp = 0;
    static BufferPool cacheBuffer;
    static int insertCount;
    static int clearCount;
    static int flushCount;
    static int releaseCount;
    static int reloadCount;
    static ByteReader scratchBuffer;
    /**
     * Key lookup for records, created in the constructor with a size derived from capacity.
     */
    private Cache recordCache;
    /**
     * Number of free slots a new queue starts with; drainQueue copies it back into pendingCount.
     */
    private int capacity;
    /**
     * Records in the order putRecord and findRecord add them; putRecord polls from it to choose
     * the record to evict.
     */
    private NodeQueue recordList = new NodeQueue();
    /**
     * Free slots left: starts at capacity, is decremented by putRecord while non-zero, is
     * incremented by releaseRecord for each removed record and is reset by drainQueue.
     */
    private int pendingCount;
    static byte[][] chunkData;

    static {
        promptText = TextFactory.create(109, "Bitte benutzen Sie eine andere Welt)3");
        cacheBuffer = new BufferPool();
        // scratchBuffer reads from a fixed 5000-byte array; chunkData gets 50 rows that start out
        // null.
        scratchBuffer = new ByteReader(new byte[5000]);
        chunkData = new byte[50][];
    }

    /**
     * Returns the record stored under key, or null when there is none. A hit is added to
     * recordList again so its place in the eviction order is refreshed; a miss leaves recordList
     * unchanged. A mode of -37 or above also clears activeWidget.
     */
    final Buffer findRecord(long key, byte mode) {
        try {
            lookupCount++;
            Buffer record = recordCache.get(25239, key);
            if (record != null)
                recordList.add(record, (byte) 122);
            if (mode >= -37)
                activeWidget = null;

            return record;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrapException(runtimeexception, "vc.K(" + key + ',' + mode + ')');
        }
    }

    /**
     * Applies a mouse position and button to a vertical scrollbar at (left, top), 16 pixels wide,
     * storing the scroll offset in npc.pitch. thumbSize acts as the bar's full height including
     * its two 16-pixel arrows, and trackSize as the height of the scrolled content. The arrows
     * move the offset by 4 * BaseSprite.scrollStep; a position in the track between them sets the
     * offset so the thumb centres on y. Button 1 sets Flags.redraw and buttons 2 and 3 set
     * InputState.clicked.
     */
    static final void clampMovement(int x, int button, int trackSize, int thumbSize, NpcDefinition npc, int mode, int top, int y, int left) {
        try {
            // While the track was being dragged on the previous call, the track's hit zone is
            // widened by 32 pixels on each side so the drag survives a mouse that strays off the
            // bar; a non-zero client.flowFlag cancels the widening.
            if (Config.scrolling) {
                Display.arrowOffset = 32;

                if (client.flowFlag != 0)
                    Display.arrowOffset = 0;
            } else {
                Display.arrowOffset = 0;
            }

            if (mode <= 86)
               cacheBuffer = null;

            gameTick++;
            // Cleared before the hit tests so that only a position in the track branch keeps the
            // drag going on the next call.
            Config.scrolling = false;

            // upper arrow, lower arrow, then dragging the thumb
            if (left <= x && ~(16 + left) < ~x && top <= y && ~(top + 16) < ~y) {
                // Reached for x in [left, left + 16) and y in [top, top + 16), since ~a < ~b holds
                // exactly when a > b.
                npc.pitch -= 4 * BaseSprite.scrollStep;

                if (button == 2 || button == 3) {
                    InputState.clicked = true;
                }

                if (button == 1) {
                    Flags.redraw = true;
                }
            } else if (left <= x && ~(16 + left) < ~x && -16 + (thumbSize + top) <= y && thumbSize + top > y) {
                // Lower arrow: the last 16 pixels of the bar, y in [top + thumbSize - 16, top +
                // thumbSize).
                if (button == 2 || button == 3) {
                    InputState.clicked = true;
                }

                if (button == 1) {
                    Flags.redraw = true;
                }

                npc.pitch += BaseSprite.scrollStep << 2;
            } else if (x >= left - Display.arrowOffset && ~(Display.arrowOffset + left - -16) < ~x && y >= top + 16 && ~y > ~(thumbSize + (top - 16)) && BaseSprite.scrollStep > 0) {
                // Track between the arrows, y in [top + 16, top + thumbSize - 16), taken only when
                // scrollStep is positive.
                if (button == 1) {
                    Flags.redraw = true;
                }

                if (button == 2 || button == 3) {
                    InputState.clicked = true;
                }

                // Thumb length is the track length scaled by the visible fraction of the content,
                // at least 8 pixels. For thumbSize 100 and trackSize 400 it is 100 * 68 / 400 =
                // 17.
                int scale = thumbSize * (thumbSize - 32) / trackSize;

                if (~scale > -9) {
                    scale = 8;
                }

                // Maps the thumb centre onto an offset between 0 and trackSize - thumbSize. With
                // the numbers above and y = top + 75, the result is (75 - 16 - 8) * 300 / (68 -
                // 17) = 51 * 300 / 51 = 300, the largest offset.
                npc.pitch = ((y + (-top - 16 - (scale / 2))) * (-thumbSize + trackSize) / (-32 + thumbSize - scale));
                Config.scrolling = true;
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrapException(runtimeexception, "vc.G(" + x + ',' + button + ',' + trackSize + ',' + thumbSize + ',' + (npc != null ? "{...}" : "null") + ',' + mode + ',' + top + ',' + y + ',' + left + ')');
        }
    }

    /**
     * Drops references to shared objects so they can be garbage collected. A mode of 90 or less
     * stops after the first four, leaving skillLabel, zoneArray, chunkData and cacheBuffer set.
     */
    public static void clearStatics(byte mode) {
        try {
            promptText = null;
            gameCanvas = null;
            activeWidget = null;
            scratchBuffer = null;
            if (mode <= 90)
                return;

            skillLabel = null;
            zoneArray = null;
            chunkData = null;
            cacheBuffer = null;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrapException(runtimeexception, "vc.D(" + mode + ')');
        }
    }

    /**
     * Steps the animations of the components in interface zone by BaseSprite.scrollStep ticks and
     * reports whether any frame or rotation changed. It returns false without touching any
     * component when the interface does not load or level is 25 or less.
     */
    static final boolean advanceAnimations(int zone, int level) {
        int debug = client.flowFlag;
        try {
            searchCounter++;

            if (!MapRenderer.loadInterface(-1, zone)) {
                return false;
            }

            if (level <= 25) {
                return false;
            }

            NpcDefinition[] npcs = Interfaces.components[zone];
            boolean changed = false;
            int index = 0;

            for (/*while*/ ; debug == 0 ? (~index > ~npcs.length) : (~index > ~npcs.length);) {
                NpcDefinition npc = npcs[index];

                // Only components whose opcode is 6 are animated here, since ~opcode == -7 means
                // opcode == 6.
                if (npc != null && (~npc.opcode == -7 || debug != 0)) {
                    // ~targetIndex != 0 means targetIndex != -1, so a component takes part when
                    // either index is set.
                    if (npc.overlayIndex != -1 || ~npc.targetIndex != 0) {
                        int overlay;

                        // Uses targetIndex when the component's var conditions hold and
                        // overlayIndex otherwise; -1 means no animation for that state.
                        if (!ResourceTables.checkVarConditions(npc, (byte) -59)) {
                            overlay = npc.overlayIndex;

                            if (debug != 0)
                                overlay = npc.targetIndex;
                        } else {
                            overlay = npc.targetIndex;
                        }

                        if (overlay != -1) {
                            Animation anim = AnimationLoader.loadAnimation(
                                    5,
                                    overlay
                            );

                            // combatLevel accumulates elapsed ticks within the current frame and
                            // depth is the frame index.
                            npc.combatLevel += BaseSprite.scrollStep;

                            // Consumes whole frames while the current frame's duration is below
                            // the timer. With durations {3, 5}, depth 0, a timer of 2 and a step
                            // of 2, the timer becomes 1 at depth 1, then the loop stops because 5
                            // is not below 1.
                            while (debug != 0 ? (anim.frameDurations[npc.depth] < npc.combatLevel) : (anim.frameDurations[npc.depth] < npc.combatLevel)) {
                                npc.combatLevel -= anim.frameDurations[npc.depth];
                                npc.depth++;
                                changed = true;

                                if (npc.depth >= anim.frames.length) {
                                    // Past the last frame, depth steps back by cycleLength so the
                                    // tail loops; with 4 frames and cycleLength 2, depth 4 becomes
                                    // 2. A result outside the frame range restarts at frame 0.
                                    npc.depth -= anim.cycleLength;

                                    if (~npc.depth > -1 || anim.frames.length <= npc.depth) {
                                        npc.depth = 0;
                                    }
                                }
                            }
                        }
                    }

                    // A non-zero sideSpeed rotates a component whose isVisible is false: two
                    // values taken from sideSpeed, each times scrollStep, are added to idleAnim
                    // and animFrame, and & 0x7ff wraps both into 0..2047.
                    if (~npc.sideSpeed != -1 && !npc.isVisible) {
                        int rotation = (npc.sideSpeed >> -424449584) * BaseSprite.scrollStep;
                        changed = true;

                        npc.idleAnim = 0x7ff & rotation + npc.idleAnim;

                        int deltaFrame = (npc.sideSpeed << -1258514096 >> -2063615536) * BaseSprite.scrollStep;

                        npc.animFrame = npc.animFrame - -deltaFrame & 0x7ff;
                    }
                }

                index++;
            }

            return changed;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrapException(runtimeexception, "vc.F(" + zone + ',' + level + ')');
        }
    }

    /**
     * Removes the record stored under key, if any, with the same unlink and reset pair used on
     * evicted records, and returns its slot to pendingCount. An absent key changes nothing.
     */
    final void releaseRecord(int salt, long key) {
        try {
            releaseCount++;

            if (salt != -15205)
                clampMovement(76, 24, 122, -88, null, -91, 119, 7, 113);

            Buffer record = recordCache.get(salt ^ 0xffffa60c, key);

            if (record == null)
                return;

            record.unlink((byte) -28);
            record.reset((byte) -97);
            pendingCount++;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrapException(runtimeexception, "vc.H(" + salt + ',' + key + ')');
        }
    }

    /**
     * Stores record under key and appends it to recordList. It spends one free slot when
     * pendingCount is non-zero; with none left, the record polled from recordList is unlinked and
     * reset first, so recordList must then hold a record or the null poll result is dereferenced.
     */
    final void putRecord(int salt, Buffer record, long key) {
        try {
            // once no free slots remain, the oldest entry is evicted
            evict: {
                if (~pendingCount != -1) {
                    pendingCount--;

                    if (client.flowFlag == 0)
                        break evict;
                }

                Buffer spare = recordList.poll(30414);
                spare.unlink((byte) -28);
                spare.reset((byte) -69);

                // The placeholder does not count as the eviction, so the next record in recordList
                // is evicted too.
                if (spare == placeholderRecord) {
                    spare = recordList.poll(30414);
                    spare.unlink((byte) -28);
                    spare.reset((byte) -80);
                }
            }

            recordCache.put(key, record, -53);
            insertCount++;
            recordList.add(record, (byte) (salt ^ 0x6d));

            if (salt == 50)
                return;

            stamp = -33;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrapException(runtimeexception, "vc.A(" + salt + ',' + (record != null ? "{...}" : "null") + ',' + key + ')');
        }
    }

    /**
     * Polls records from recordList, unlinking and resetting each, and stops when the poll returns
     * null, or after one record when client.flowFlag is non-zero; then all capacity slots count as
     * free again. Mode -1 also bumps idleCounter.
     */
    final void drainQueue(int mode) {
        int debug = client.flowFlag;
        try {
            do {
                Buffer record = recordList.poll(30414);
                if (record == null)
                    break;

                record.unlink((byte) -28);
                record.reset((byte) -115);
            } while (debug == 0);

            pendingCount = capacity;
            if (mode != -1)
                return;

            idleCounter++;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrapException(runtimeexception, "vc.J(" + mode + ')');
        }
    }

    /**
     * Removes key from the ignore list and writes packet opcode 43 followed by the key to
     * MinimapState.outPacket. Only mode 114 does anything, key 0 (~key == -1L) is ignored, and
     * only the first match is removed.
     */
    static final void removeKey(long key, byte mode) {
        int debug = client.flowFlag;
        try {
            if (mode != 114)
                return;

            clearCount++;

            if (~key == -1L)
                return;

            int index = 0;

            for (/*while*/ ; debug != 0 ? (Locations.ignoreCount > index) : (Locations.ignoreCount > index); index++) {
                if (ActorManager.ignoreList[index] == key) {
                    Flags.redraw = true;
                    // Later entries shift left by one: for [A, B, C] with B removed, ignoreCount
                    // becomes 2 and the array reads [A, C, C], the last slot lying beyond the
                    // count.
                    Locations.ignoreCount--;

                    int moveIndex = index;

                    for (/*while*/ ; debug != 0 ? (Locations.ignoreCount > moveIndex) : (Locations.ignoreCount > moveIndex); moveIndex++) {
                        ActorManager.ignoreList[moveIndex] = ActorManager.ignoreList[moveIndex + 1];
                    }

                    MinimapState.outPacket.writeOpcode(43, -124);
                    MinimapState.outPacket.writeLong(mode - 208, key);
                    CollisionMap.unusedCount++;

                    break;
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrapException(runtimeexception, "vc.I(" + key + ',' + mode + ')');
        }
    }

    /**
     * Stores first in UiStyle.archive and second in TextStrings.textBox. Mode -1 returns straight
     * after the stores; any other mode calls the method again with mode -84 and null archives.
     */
    static final void setTargets(int mode, Archive first, Archive second) {
        try {
            TextStrings.textBox = second;
            depthCounter++;
            UiStyle.archive = first;

            if (mode == -1)
                return;

            setTargets(-84, null, null);
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrapException(runtimeexception, "vc.E(" + mode + ',' + (first != null ? "{...}" : "null") + ',' + (second != null ? "{...}" : "null") + ')');
        }
    }

    /**
     * Advances the queued sound effects once per call. Entries 0..SceneLocRenderer.phase-1 are
     * spread over parallel arrays: TitleScreen.slots holds the value passed to SoundEffect.load,
     * ResourceTables.cacheSlots the loaded effect, HuffmanCodec.pendingList the play count,
     * MapGrid.fadeLevel a countdown and Renderable.renderData a packed position, 0 meaning
     * unpositioned. Afterwards a pending music restart delay is counted down.
     */
    static final void tickEffects(byte mode) {
        int debug = client.flowFlag;
        try {
            reloadCount++;

            int index = 0;
            for (/*while*/ ; debug != 0 ? (index < SceneLocRenderer.phase) : (index < SceneLocRenderer.phase); index++) {
                // Each entry's countdown drops by one per call; once it falls below -10 the entry
                // is deleted by shifting every later entry down in all five arrays, and index is
                // decremented so the entry shifted into this slot is visited next.
                MapGrid.fadeLevel[index]--;

                if (MapGrid.fadeLevel[index] < -10) {
                    SceneLocRenderer.phase--;

                    int moveIndex = index;

                    for (/*while*/ ; debug != 0 ? (moveIndex < SceneLocRenderer.phase) : (moveIndex < SceneLocRenderer.phase); moveIndex++) {
                        TitleScreen.slots[moveIndex] = TitleScreen.slots[moveIndex + 1];
                        ResourceTables.cacheSlots[moveIndex] = ResourceTables.cacheSlots[moveIndex + 1];
                        HuffmanCodec.pendingList[moveIndex] = HuffmanCodec.pendingList[moveIndex + 1];
                        MapGrid.fadeLevel[moveIndex] = MapGrid.fadeLevel[moveIndex + 1];
                        Renderable.renderData[moveIndex] = Renderable.renderData[moveIndex + 1];
                    }

                    index--;

                    if (debug == 0)
                        continue;
                }

                // An effect not yet loaded is loaded now; if loading yields null the entry waits
                // for a later call while its countdown keeps falling. On load the countdown is
                // raised by the effect's getSize().
                SoundEffect model = ResourceTables.cacheSlots[index];
                if (model == null) {
                    model = SoundEffect.load(StreamLoader.cachedHash, TitleScreen.slots[index], 0);

                    if (model == null)
                        continue;

                    MapGrid.fadeLevel[index] += model.getSize();
                    ResourceTables.cacheSlots[index] = model;
                }

                // Plays the effect once its countdown is negative, then sets the countdown to -100
                // so the next call drops it below -10 and removes the entry.
                if (~MapGrid.fadeLevel[index] > -1) {
                    int volume;

                    // positioned sounds fade with their distance from the local player
                    computeVolume: {
                        if (~Renderable.renderData[index] == -1) {
                            volume = AudioSettings.effectsVolume;

                            if (debug == 0)
                                break computeVolume;
                        }

                        // span is the audible range, the low byte of renderData times 128. dx and
                        // dy are the absolute distances from the packed coordinates times 128 plus
                        // 64 to the local player's fine position, and excess is their sum beyond
                        // the first 128. For a range byte of 5, dx 300 and dy 200, span is 640,
                        // excess is 372 and the volume is areaVolume * 268 / 640.
                        int span = 128 * (0xff & Renderable.renderData[index]);
                        int dx = 64 + (128 * ((Renderable.renderData[index] & 0xff1749) >> -379416656)) - MapRenderer.localEntity.fineX;

                        if (~dx > -1) {
                            dx = -dx;
                        }

                        int dy = 64 + (((Renderable.renderData[index] & 0xff28) >> 414562344) * 128) - MapRenderer.localEntity.fineY;

                        if (~dy > -1) {
                            dy = -dy;
                        }

                        int excess = -128 + (dx + dy);

                        // A sound farther than its range is marked -100 so it is removed without
                        // playing.
                        if (excess > span) {
                            MapGrid.fadeLevel[index] = -100;

                            if (debug == 0)
                                continue;
                        }

                        // Within the first 128 units the sound plays at the full areaVolume.
                        if (~excess > -1) {
                            excess = 0;
                        }

                        volume = CameraState.areaVolume * (span - excess) / span;
                    }

                    ToneMixer tone = ToneMixer.fromSample(
                            model.decode().resample(AudioConfig.resampler), 100, volume
                    );
                    // The mixer gets one less than the entry's play count as its loop count.
                    tone.setLoopCount(HuffmanCodec.pendingList[index] - 1);
                    AudioMixer.mixer.add(tone);
                    MapGrid.fadeLevel[index] = -100;
                }
            }

            // throws an ArithmeticException for an out-of-range mode
            int guard = -47 % ((mode - -5) / 59);

            // A retryDelay above 0 counts down by 20 per call, clamped at 0; the call that reaches
            // 0 restarts Flag.currentSong through MidiPlayer.play when the music volume is
            // non-zero and a song is set.
            if (~CacheNode.retryDelay < -1) {
                CacheNode.retryDelay -= 20;

                if (CacheNode.retryDelay < 0) {
                    CacheNode.retryDelay = 0;
                }

                if (~CacheNode.retryDelay == -1 && MusicPlayer.volume != 0 && Flag.currentSong != -1) {
                    MidiPlayer.play(
                            false, NpcDefinition.clipCache, Flag.currentSong,
                            0, MusicPlayer.volume, true, 0
                    );
                }
            }
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrapException(runtimeexception, "vc.C(" + mode + ')');
        }
    }

    /**
     * Passes panel to CameraPosition.apply with the other arguments fixed and counts the call in
     * flushCount.
     */
    static final void refreshPanel(int value, int panel) {
        try {
            // throws an ArithmeticException for an out-of-range value
            int guard = -74 / ((value - 26) / 44);
            CameraPosition.apply(null, panel, 0, false, 0);
            flushCount++;
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrapException(runtimeexception, "vc.B(" + value + ',' + panel + ')');
        }
    }

    /**
     * Starts with every slot free. The loop doubles size while twice it is still below capacity:
     * capacity 100 gives 64, 64 gives 32, and 1 or less gives 1.
     */
    PendingQueue(int capacity) {
        try {
            this.capacity = capacity;

            // power of two of at least half the capacity
            int size;
            for (size = 1; ~(size + size) > ~capacity; size += size) {
                ;
            }

            pendingCount = capacity;
            recordCache = new Cache(size);
        } catch (RuntimeException runtimeexception) {
            throw ErrorWrapper.wrapException(runtimeexception, "vc.<init>(" + capacity + ')');
        }
    }

	/** Counts the item entries added to menus. */
	static int itemActionCount;
	/** Top edge of the open right-click menu. */
	static int menuY;
	/** The mouse button of the click not yet handled, 0 for none. */
	static int pendingHead;
}
