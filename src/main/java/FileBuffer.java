/*
 * Wraps a FileStore in a random-access file with one read cache and one write buffer, and also
 * holds static helpers: a script interpreter, a load value with decay, a region check, a cached
 * definition loader and a per-player refresh loop. seek only moves the logical position; read,
 * write and the fill and flush helpers compare it with remotePosition and seek the store only when
 * the two differ. Writes collect in a single contiguous dirty span that is flushed when a write
 * starts outside it, overflows it, or the file is closed. Reads take bytes from the dirty span,
 * the read cache or the store, then lay any unflushed bytes over the result, so data written but
 * not yet flushed still reads back.
 */
import java.io.EOFException;
import java.io.IOException;
import java.util.Date;

final class FileBuffer {
   /**
    * File offset that writeBuffer[0] stands for, or -1 when no written bytes are waiting; the
    * waiting bytes are the one span [dirtyStart, dirtyStart + dirtyLength).
    */
   private long dirtyStart = -1L;
   /**
    * Where the store's own file pointer is taken to be. Each store read or write advances it, and
    * it is compared with the target offset before store access so a seek happens only when needed;
    * it is set to -1 after an IOException so the next access seeks again.
    */
   private long remotePosition;
   /**
    * Logical cursor for the next read or write; it can differ from remotePosition because seek
    * only sets this field.
    */
   private long position;
   /**
    * Holds unflushed written bytes, index i standing for file offset dirtyStart + i, so its length
    * caps how much can be buffered before a flush.
    */
   private byte[] writeBuffer;
   /**
    * Count of valid bytes in readBuffer; with bufferStart it marks the cached span [bufferStart,
    * bufferStart + bufferedLength). It starts at 0, so nothing hits the cache before the first
    * fill.
    */
   private int bufferedLength;
   /**
    * File offset of readBuffer[0]; -1 until fillReadBuffer first runs.
    */
   private long bufferStart = -1L;
   private FileStore file;
   /**
    * Highest offset the store has been written up to, starting at the store's length and raised
    * after each store write in flushRegion and the direct path of write.
    */
   private long maxPosition;
   /**
    * Read cache filled by fillReadBuffer; flushRegion and direct writes copy new bytes into the
    * part it covers, so its copy of that span matches what was written.
    */
   private byte[] readBuffer;
   /**
    * Number of bytes held in writeBuffer from index 0; meaningful only while dirtyStart is not -1.
    */
   private int dirtyLength = 0;
   /**
    * Logical file length: the store's length at construction, grown by write to cover bytes still
    * buffered, so getLength counts unflushed writes.
    */
   private long fileLength;
   /**
    * Per-method call counters, each bumped once on entry: loadCount by read, getCount by
    * getLength, activeCount by decay, opCount by runScript, unusedCount by seek, cacheCheckCount
    * by loadDefinition, flushCount by updateAll, tickCount by checkRegion, resetCount by close,
    * regionFlushCount by flushRegion, writeCalls by write and prefetchCount by fillReadBuffer.
    */
   static int loadCount;
   static StringNode runesKey;
   static int idleCount;
   static StringNode textKey;
   static int getCount;
   static int activeCount;
   static int opCount;
   static StringNode[] cache;
   static int unusedCount;
   static int cacheCheckCount;
   static int flushCount;
   static int tickCount;
   /**
    * Set to -1 by the static block; checkRegion sets it to -109 when called with reset false.
    */
   static int resetCode;
   static int resetCount;
   static Archive cacheRef;
   /**
    * A 13-slot array made in the static block; clearCaches, and decay with a level of 11 or less,
    * set it back to null.
    */
   static FileBuffer[] instances;
   static int regionFlushCount;
   static Sprite cacheOwner;
   static BaseSprite cacheManager;
   static int writeCalls;
   static int prefetchCount;
   static int spareCount;

   // Runs a client script: a stack machine over an int stack and a string stack, with calls into other scripts.
   static final void runScript(Object[] args, int arg1, int arg2, int arg3, int arg4, NpcDefinition npc) {
      try {
         ++opCount;
         // args[0] is the script id; each later element that is an Integer or StringNode becomes
         // an argument. When the script cannot be loaded the call does nothing.
         Display script = HuffmanCodec.loadFloorDef(((Integer)args[0]).intValue(), 14187);
         if(script == null) {
            return;
         }

         // sp and strSp are the next free slots of the shared Cache.intStack and
         // StringStack.values; a push writes at the slot then increments, a pop decrements first.
         int sp = 0;
         int strSp = 0;
         // pc starts at -1 because the loop increments it before each fetch, so the first
         // instruction run is at index 0.
         int pc = -1;
         // opcodes and intOperands are parallel: operands[pc] is the inline operand of
         // opcodes[pc]. These locals are reloaded whenever a call or return switches scripts.
         int[] opcodes = script.opcodes;
         int[] operands = script.intOperands;
         int unusedPc = -1;

         try {
            // Locals are sized by the script and filled from index 0 in argument order. An
            // argument list longer than a local array throws an index error, which the catch at
            // the end of the interpreter turns into a quiet return.
            NetworkClient.stringLocals = new StringNode[script.stringLocalCount];
            EntityList.intLocals = new int[script.intLocalCount];

            int intIndex = 0;
            int pdIndex = 0;

            for(int argIndex = 1; argIndex < args.length; ++argIndex) {
               if(args[argIndex] instanceof Integer) {
                  // Example: an argument of Integer.MIN_VALUE + 1 (-2147483647) becomes arg2,
                  // MIN_VALUE + 2 becomes arg1, MIN_VALUE + 3 the npc's sizeBits and MIN_VALUE + 4
                  // arg3; any other integer is stored unchanged, and npc is only read for the
                  // third marker.
                  int intValue = ((Integer)args[argIndex]).intValue();
                  // Marker values stand for the caller's context.
                  if(intValue == -2147483647) {
                     intValue = arg2;
                  }
                  if(intValue == -2147483646) {
                     intValue = arg1;
                  }
                  if(intValue == -2147483645) {
                     intValue = npc.sizeBits;
                  }
                  if(intValue == -2147483644) {
                     intValue = arg3;
                  }

                  EntityList.intLocals[intIndex++] = intValue;
               } else if(args[argIndex] instanceof StringNode) {
                  // Arguments of any other type are skipped without taking a slot.
                  NetworkClient.stringLocals[pdIndex++] = (StringNode)args[argIndex];
               }
            }

            // With arg4 other than 100, clearCaches(-128) runs first; -128 is below 37, so it also
            // calls loadDefinition(59, 34).
            if(arg4 != 100) {
               clearCaches(-128);
            }

            // The loop is left only by return: op 21 with no saved frame, an opcode no branch
            // accepts, or an exception. Every recognised opcode ends with continue or reaches the
            // loop end and fetches the next one.
            while(true) {
               ++pc;
               int op = opcodes[pc];
               if(op < 100) {
                  if(op == 0) {
                     Cache.intStack[sp++] = operands[pc];
                     continue;
                  }

                  // Ops 1 and 2 read and write Ticker.clientVarps at the operand index; 33 and 34
                  // do the same for int locals, 35 and 36 for string locals, and 42 and 43 for
                  // VarcStore.values.
                  if(op == 1) {
                     int v1 = operands[pc];
                     Cache.intStack[sp++] = Ticker.clientVarps[v1];
                     continue;
                  }

                  if(op == 2) {
                     int v1 = operands[pc];
                     Ticker.clientVarps[v1] = Cache.intStack[--sp];
                     continue;
                  }

                  if(op == 3) {
                     StringStack.values[strSp++] = script.stringOperands[pc];
                     continue;
                  }

                  // Branch offsets are relative and are added before the next increment, so an op
                  // at pc 5 with operand 3 resumes at pc 9; negative operands go backwards.
                  if(op == 6) {
                     pc += operands[pc];
                     continue;
                  }

                  // Conditional branches pop two ints, a (pushed first, at sp) and b (at sp + 1),
                  // and branch on 7: a != b, 8: a == b, 9: a < b, 10: a > b, 31: a <= b, 32: a >=
                  // b. The ~ on both sides reverses order, so ~a > ~b means a < b.
                  if(op == 7) {
                     sp -= 2;
                     if(~Cache.intStack[1 + sp] != ~Cache.intStack[sp]) {
                        pc += operands[pc];
                     }
                     continue;
                  }

                  if(op == 8) {
                     sp -= 2;
                     if(~Cache.intStack[1 + sp] == ~Cache.intStack[sp]) {
                        pc += operands[pc];
                     }
                     continue;
                  }

                  if(op == 9) {
                     sp -= 2;
                     if(~Cache.intStack[sp] > ~Cache.intStack[1 + sp]) {
                        pc += operands[pc];
                     }
                     continue;
                  }

                  if(op == 10) {
                     sp -= 2;
                     if(~Cache.intStack[sp] < ~Cache.intStack[sp - -1]) {
                        pc += operands[pc];
                     }
                     continue;
                  }

                  // Return: with no saved frame the whole call ends. Otherwise the caller's
                  // script, locals and pc come back from the frame stack, while sp and strSp are
                  // left alone, so values the callee left on the stacks are what the caller sees
                  // as results.
                  if(op == 21) {
                     if(CollisionMap.frameCounter == 0) {
                        return;
                     }

                     SceneList frame = InputHandler.actorSlots[--CollisionMap.frameCounter];
                     script = frame.script;
                     NetworkClient.stringLocals = frame.stringLocals;
                     opcodes = script.opcodes;
                     // This is the pc of the caller's call instruction, so the next increment
                     // resumes just after it.
                     pc = frame.pc;
                     EntityList.intLocals = frame.intLocals;
                     operands = script.intOperands;
                     continue;
                  }

                  if(op == 25) {
                     int v1 = operands[pc];
                     Cache.intStack[sp++] = Display.readSetting(-2, v1);
                     continue;
                  }

                  // ~op == -28 means op == 27; the same form below tests 37 (join strings), 39
                  // (pop a string), 40 (call), 42 and 43.
                  if(~op == -28) {
                     Locations.setValue(operands[pc], Cache.intStack[--sp], false);
                     continue;
                  }

                  if(op == 31) {
                     sp -= 2;
                     if(~Cache.intStack[sp - -1] <= ~Cache.intStack[sp]) {
                        pc += operands[pc];
                     }
                     continue;
                  }

                  if(op == 32) {
                     sp -= 2;
                     if(~Cache.intStack[sp] <= ~Cache.intStack[1 + sp]) {
                        pc += operands[pc];
                     }
                     continue;
                  }

                  if(op == 33) {
                     Cache.intStack[sp++] = EntityList.intLocals[operands[pc]];
                     continue;
                  }

                  if(op == 34) {
                     EntityList.intLocals[operands[pc]] = Cache.intStack[--sp];
                     continue;
                  }

                  if(op == 35) {
                     StringStack.values[strSp++] = NetworkClient.stringLocals[operands[pc]];
                     continue;
                  }

                  if(op == 36) {
                     NetworkClient.stringLocals[operands[pc]] = StringStack.values[--strSp];
                     continue;
                  }

                  // Pops operand-many strings and pushes their join; strSp is lowered first so
                  // join reads them from the oldest up. Example: operand 3 with strSp 5 joins
                  // slots 2, 3 and 4 and leaves strSp at 3.
                  if(~op == -38) {
                     int v1 = operands[pc];
                     strSp -= v1;
                     StringNode str = Layer.join(v1, strSp, 0, StringStack.values);
                     StringStack.values[strSp++] = str;
                     continue;
                  }

                  if(op == 38) {
                     --sp;
                     continue;
                  }

                  if(~op == -40) {
                     --strSp;
                     continue;
                  }

                  // Call: the callee's first intArgCount int locals and stringArgCount string
                  // locals are copied from the top of the stacks, oldest first (~intArgCount < ~cs
                  // reads as cs < intArgCount). Example: intArgCount 2 with sp 7 copies slots 5
                  // and 6 into newInts[0] and newInts[1] and leaves sp at 5.
                  if(-41 == ~op) {
                     Display callee = HuffmanCodec.loadFloorDef(operands[pc], 14187);
                     int[] newInts = new int[callee.intLocalCount];
                     StringNode[] newStrs = new StringNode[callee.stringLocalCount];

                     for(int cs = 0; ~callee.intArgCount < ~cs; ++cs) {
                        newInts[cs] = Cache.intStack[sp - (callee.intArgCount - cs)];
                     }

                     for(int cs = 0; callee.stringArgCount > cs; ++cs) {
                        newStrs[cs] = StringStack.values[cs + (strSp - callee.stringArgCount)];
                     }

                     strSp -= callee.stringArgCount;
                     sp -= callee.intArgCount;
                     // The frame keeps the caller's script, locals and the pc of this call; it is
                     // stored at InputHandler.actorSlots[CollisionMap.frameCounter], which op 21
                     // reads back. pc is set to -1 so the callee starts at index 0.
                     SceneList frame = new SceneList();
                     frame.script = script;
                     script = callee;
                     frame.intLocals = EntityList.intLocals;
                     frame.pc = pc;
                     pc = -1;
                     frame.stringLocals = NetworkClient.stringLocals;
                     InputHandler.actorSlots[CollisionMap.frameCounter++] = frame;
                     opcodes = script.opcodes;
                     operands = script.intOperands;
                     EntityList.intLocals = newInts;
                     NetworkClient.stringLocals = newStrs;
                     continue;
                  }

                  if(~op == -43) {
                     Cache.intStack[sp++] = VarcStore.values[operands[pc]];
                     continue;
                  }

                  if(~op == -44) {
                     VarcStore.values[operands[pc]] = Cache.intStack[--sp];
                     continue;
                  }
               }

               // An operand of 1 selects the alternate target instead of the active one.
               boolean wide = operands[pc] == 1;

               // Opcodes from 1000 are grouped by hundreds. A 1xxx op acts on the target picked by
               // wide; in the 2000, 2100, 2200 and 2300 groups the op first pops a component id,
               // looks it up, and is reduced by 1000 so both forms share one branch.
               if(op >= 1000) {
                  if(op >= 1000 && op < 1100 || op >= 2000 && op < 2100) {
                     NpcDefinition target;
                     if(op >= 2000) {
                        op -= 1000;
                        // The component id is popped before the operands, so a script pushes it
                        // last. Example: op 2000 expects width, bodyWidth, then the id on top.
                        target = EntityRegistry.lookup((byte)-38, Cache.intStack[--sp]);
                     } else {
                        target = wide?SceneList.alternateTarget:Skeleton.activeTarget;
                     }

                     SceneLocRenderer.markSpecialWidget(target, -1);
                     // -1001 == ~op means op == 1000: pops two ints, the deeper one into width and
                     // the top one into bodyWidth; 1001 does the same for gridWidth and
                     // gridHeight.
                     if(-1001 == ~op) {
                        sp -= 2;
                        target.width = Cache.intStack[sp];
                        target.bodyWidth = Cache.intStack[1 + sp];
                        continue;
                     }

                     if(-1002 == ~op) {
                        sp -= 2;
                        target.gridWidth = Cache.intStack[sp];
                        target.gridHeight = Cache.intStack[1 + sp];
                        continue;
                     }

                     if(op == 1003) {
                        // An int of exactly 1 means true and anything else false; the same ~x ==
                        // -2 test sets the other flags below.
                        target.hasAlpha = ~Cache.intStack[--sp] == -2;
                        continue;
                     }

                     // 1004 is the last code of this group; any other code in the range ends the
                     // script.
                     if(op != 1004) {
                        return;
                     }

                     target.hasExtra = Cache.intStack[--sp] == 1;
                     continue;
                  }

                  // This test fails only for the 1100 and 2100 groups, which the code after this
                  // block handles.
                  if((op < 1100 || op >= 1200) && (op < 2100 || op >= 2200)) {
                     // The 1200 group: 1200 pops targetX (deeper) and animIndex (top); 1201 and
                     // 1202 set overlayId with typeFlag 2 or 3, 1202 taking it from the local
                     // entity's head model; 1203 copies sizeBits from the opposite target slot
                     // into boundsHeight.
                     if(op >= 1200 && op < 1300 || op >= 2200 && op < 2300) {
                        NpcDefinition target;
                        if(op >= 2000) {
                           target = EntityRegistry.lookup((byte)-38, Cache.intStack[--sp]);
                           op -= 1000;
                        } else {
                           target = wide?SceneList.alternateTarget:Skeleton.activeTarget;
                        }

                        SceneLocRenderer.markSpecialWidget(target, -1);
                        if(-1201 == ~op) {
                           sp -= 2;
                           int v1 = Cache.intStack[1 + sp];
                           target.targetX = Cache.intStack[sp];
                           target.animIndex = v1;
                           continue;
                        }

                        if(~op == -1202) {
                           target.typeFlag = 2;
                           target.overlayId = Cache.intStack[--sp];
                           continue;
                        }

                        if(-1203 == ~op) {
                           target.typeFlag = 3;
                           target.overlayId = MapRenderer.localEntity.appearance.getHeadModelId(27721);
                           continue;
                        }

                        if(-1204 != ~op) {
                           return;
                        }

                        target.boundsHeight = (wide?Skeleton.activeTarget:SceneList.alternateTarget).sizeBits;
                        continue;
                     }

                     // The 1300 group sets handler arrays and single fields; unlike the 1000 and
                     // 1200 groups it does not call markSpecialWidget.
                     if(op >= 1300 && op < 1400 || op >= 2300 && op < 2400) {
                        NpcDefinition target;
                        if(op >= 2000) {
                           target = EntityRegistry.lookup((byte)-38, Cache.intStack[--sp]);
                           op -= 1000;
                        } else {
                           target = wide?SceneList.alternateTarget:Skeleton.activeTarget;
                        }

                        // Handler ops 1300–1309, 1314–1318 and 1320 pop a signature string, then
                        // one value per signature character from last to first, then one more int
                        // for objs[0]. Example: signature "is" pops a string for objs[2], an int
                        // for objs[1] and then the int for objs[0].
                        if(op >= 1300 && op <= 1309 || op >= 1314 && op <= 1318 || op == 1320) {
                           StringNode str = StringStack.values[--strSp];
                           Object[] objs = new Object[str.length(arg4 - 223) + 1];

                           // Each 's' in the signature takes a string argument, anything else an int.
                           for(int index = -1 + objs.length; index >= 1; --index) {
                              if(-116 == ~str.unsignedByteAt(false, -1 + index)) {
                                 objs[index] = StringStack.values[--strSp];
                              } else {
                                 objs[index] = new Integer(Cache.intStack[--sp]);
                              }
                           }

                           objs[0] = new Integer(Cache.intStack[--sp]);
                           // Codes map to fields as 1301 rightFrames, 1302 frames, 1303 legFrames,
                           // 1304 hoverFrames, 1305 dataBuffer, 1306 tailFrames, 1307 altFrames,
                           // 1308 modelData, 1309 bodyFrames, 1314 auxObjects, 1315 frameList,
                           // 1316 headFrames, 1317 hatFrames, 1318 extraFrames and 1320
                           // leftFrames.
                           if(-1303 == ~op) {
                              target.frames = objs;
                           }

                           if(op == 1303) {
                              target.legFrames = objs;
                           }

                           if(op == 1315) {
                              target.frameList = objs;
                           }

                           if(~op == -1317) {
                              target.headFrames = objs;
                           }

                           if(op == 1305) {
                              target.dataBuffer = objs;
                           }

                           if(op == 1320) {
                              target.leftFrames = objs;
                           }

                           if(-1310 == ~op) {
                              target.bodyFrames = objs;
                           }

                           if(-1305 == ~op) {
                              target.hoverFrames = objs;
                           }

                           if(~op == -1318) {
                              target.hatFrames = objs;
                           }

                           if(-1309 == ~op) {
                              target.modelData = objs;
                           }

                           if(~op == -1315) {
                              target.auxObjects = objs;
                           }

                           if(-1302 == ~op) {
                              target.rightFrames = objs;
                           }

                           if(~op == -1319) {
                              target.extraFrames = objs;
                           }

                           if(op == 1306) {
                              target.tailFrames = objs;
                           }

                           if(op == 1307) {
                              target.altFrames = objs;
                           }
                           continue;
                        }

                        // -1311 == ~op means op 1310: pops a 1-based slot and a string. Slots 1–10
                        // map to indices 0–9; any other slot discards the string. Example: slot 4
                        // on an array of length 2 grows it to length 4 and keeps the first two
                        // entries.
                        if(-1311 == ~op) {
                           int v1 = -1 + Cache.intStack[--sp];
                           if(v1 < 0 || ~v1 < -10) {
                              --strSp;
                              continue;
                           }

                           if(target.spriteArray == null || v1 >= target.spriteArray.length) {
                              StringNode[] newStrs = new StringNode[1 + v1];
                              if(target.spriteArray != null) {
                                 for(int cs = 0; ~cs > ~target.spriteArray.length; ++cs) {
                                    newStrs[cs] = target.spriteArray[cs];
                                 }
                              }

                              target.spriteArray = newStrs;
                           }

                           StringNode str = StringStack.values[--strSp];
                           // An empty string clears the slot to null.
                           if(str.length(-123) == 0) {
                              str = null;
                           }

                           target.spriteArray[v1] = str;
                           continue;
                        }

                        if(op == 1311) {
                           target.boundsHeight = Cache.intStack[--sp];
                           continue;
                        }

                        if(op == 1312) {
                           target.isMoving = ~Cache.intStack[--sp] == -2;
                           continue;
                        }

                        if(~op == -1314) {
                           target.shadow = Cache.intStack[--sp];
                           continue;
                        }

                        if(~op == -1320) {
                           target.depthOffset = Cache.intStack[--sp];
                           continue;
                        }

                        // 1321 starts a target selection: it pops a flags int and an action label
                        // string, and builds the selected name from defaultSprite followed by
                        // TextStrings.colourTag.
                        if(op == 1321) {
                           ObjectDefinition.clearSelectedItem((byte)-90);
                           SpellState.targetFlags = Cache.intStack[--sp];
                           Scheduler.spellActionLabel = StringStack.values[--strSp];
                           BaseSprite.selectedSpellName = Cache.concat(new StringNode[]{target.defaultSprite, TextStrings.colourTag}, true);
                           // -1 < ~sizeBits means sizeBits < 0, which is how children made by op
                           // 100 are encoded; for them the parent's id goes to selectedItem and
                           // the low 15 bits give the slot. A top-level component stores its own
                           // id with slot -1.
                           if(-1 < ~target.sizeBits) {
                              Buffer.selectedItem = target.groupId;
                              Drawing.selectedSlot = target.sizeBits & 32767;
                           } else {
                              Drawing.selectedSlot = -1;
                              Buffer.selectedItem = target.sizeBits;
                           }

                           Flags.redraw = true;
                           Cursor.selectionMode = 0;
                           CameraState.spellSelected = 1;
                           continue;
                        }

                        if(op == 1322) {
                           target.defaultSprite = StringStack.values[--strSp];
                           continue;
                        }

                        if(op != 1323) {
                           return;
                        }

                        target.spellTarget = ~Cache.intStack[--sp] == -2;
                        continue;
                     }

                     // ~op <= -1501 means op >= 1500. The nested tests below split the read-only
                     // groups by range (1500, 1600, 1700, then 2500, 2600, 2700, then 3000 up to
                     // 4200); codes under 1500 that reach the else side are the 1400 group.
                     if(~op <= -1501) {
                        if(op >= 1600) {
                           if(op >= 1700) {
                              if(op < 1800) {
                                 NpcDefinition target = wide?SceneList.alternateTarget:Skeleton.activeTarget;
                                 if(-1701 == ~op) {
                                    Cache.intStack[sp++] = target.targetX;
                                    continue;
                                 }

                                 // 1701 pushes animIndex only while targetX is set, and 0 when
                                 // targetX is -1.
                                 if(op == 1701) {
                                    if(target.targetX != -1) {
                                       Cache.intStack[sp++] = target.animIndex;
                                    } else {
                                       Cache.intStack[sp++] = 0;
                                    }
                                    continue;
                                 }

                                 if(-1703 != ~op) {
                                    return;
                                 }

                                 // The low 15 bits of sizeBits, which for a child made by op 100
                                 // is its index in the parent's subModels.
                                 Cache.intStack[sp++] = MapLoader.bitAnd(32767, target.sizeBits);
                                 continue;
                              }

                              // ~op <= -2501 means op >= 2500; codes 1800–1999 and 2400–2499 fall
                              // to the 2401/2402 branch after this block.
                              if(~op <= -2501) {
                                 if(op >= 2600) {
                                    if(~op <= -2701) {
                                       if(op >= 2800) {
                                          if(op < 3100) {
                                             // 3000 and 3002 act only while Archive.continueState
                                             // is -1 and then store a value there, so further 3000
                                             // or 3002 ops do nothing until it is -1 again. 3000
                                             // uses a popped id, 3002 the chosen target.
                                             if(op == 3000) {
                                                int v1 = Cache.intStack[--sp];
                                                if(~Archive.continueState == 0) {
                                                   EntityList.selectTarget(7, -1, v1);
                                                   Archive.continueState = v1;
                                                }
                                                continue;
                                             }

                                             if(-3002 == ~op) {
                                                sp -= 2;
                                                int v1 = Cache.intStack[sp + 1];
                                                // 3001 pops two ints and passes the deeper one
                                                // before the top one.
                                                ActorManager.sendOption(arg4 ^ 0xfffff82e, Cache.intStack[sp], v1, -1);
                                                continue;
                                             }

                                             if(op == 3002) {
                                                NpcDefinition target = wide?SceneList.alternateTarget:Skeleton.activeTarget;
                                                if(~Archive.continueState == 0) {
                                                   EntityList.selectTarget(7, 32767 & target.sizeBits, target.groupId);
                                                   Archive.continueState = target.sizeBits;
                                                }
                                                continue;
                                             }

                                             if(op != 3003) {
                                                return;
                                             }

                                             NpcDefinition target = wide?SceneList.alternateTarget:Skeleton.activeTarget;
                                             int v1 = Cache.intStack[--sp];
                                             ActorManager.sendOption(-1974, target.groupId, v1, 0x7fff & target.sizeBits);
                                             continue;
                                          }

                                          // ~op <= -3201 means op >= 3200, and -3301 >= ~op below
                                          // means op >= 3300; codes 3100–3102 follow after this
                                          // block.
                                          if(~op <= -3201) {
                                             if(-3301 >= ~op) {
                                                if(op < 3400) {
                                                   if(op == 3300) {
                                                      Cache.intStack[sp++] = GameState.state;
                                                      continue;
                                                   }

                                                   if(op == 3301) {
                                                      sp -= 2;
                                                      int v1 = Cache.intStack[sp + 1];
                                                      int v2 = Cache.intStack[sp];
                                                      // 3301 pushes lookupFrameValue with the top value
                                                      // first and the deeper one second; 3302 likewise
                                                      // passes the top value first to lookupValue.
                                                      Cache.intStack[sp++] = IsaacRandom.lookupFrameValue(v1, v2, -1);
                                                      continue;
                                                   }

                                                   if(-3303 != ~op) {
                                                      return;
                                                   }

                                                   sp -= 2;
                                                   int v2 = Cache.intStack[sp];
                                                   int v3 = Cache.intStack[sp - -1];
                                                   Cache.intStack[sp++] = EntityList.lookupValue(-127, v3, v2);
                                                   continue;
                                                }

                                                // The 4000 group is int arithmetic: for two-operand
                                                // ops a is the deeper value and b the top one, and
                                                // the result replaces both. A division by zero in
                                                // 4003 or 4011 throws, which the catch at the end of
                                                // the interpreter turns into a quiet end of the
                                                // script.
                                                if(op < 4100) {
                                                   if(op == 4000) {
                                                      sp -= 2;
                                                      int v1 = Cache.intStack[sp + 1];
                                                      int v2 = Cache.intStack[sp];
                                                      // 4000 pushes a + b (v2 - -v1 is v2 + v1), 4001 a -
                                                      // b, 4002 a * b and 4003 a / b truncated toward
                                                      // zero. Example: a = 10, b = 3 gives 7 for 4001 and
                                                      // 3 for 4003.
                                                      Cache.intStack[sp++] = v2 - -v1;
                                                      continue;
                                                   }

                                                   if(op == 4001) {
                                                      sp -= 2;
                                                      int v1 = Cache.intStack[sp];
                                                      int v2 = Cache.intStack[1 + sp];
                                                      Cache.intStack[sp++] = -v2 + v1;
                                                      continue;
                                                   }

                                                   if(op == 4002) {
                                                      sp -= 2;
                                                      int v1 = Cache.intStack[sp];
                                                      int v2 = Cache.intStack[1 + sp];
                                                      Cache.intStack[sp++] = v1 * v2;
                                                      continue;
                                                   }

                                                   if(op == 4003) {
                                                      sp -= 2;
                                                      int v1 = Cache.intStack[sp];
                                                      int v2 = Cache.intStack[sp - -1];
                                                      Cache.intStack[sp++] = v1 / v2;
                                                      continue;
                                                   }

                                                   if(op == 4004) {
                                                      int v1 = Cache.intStack[--sp];
                                                      // 4004 pushes a random int in [0, n): n = 10 gives 0
                                                      // to 9. 4005 uses n + 1, so it can return n itself.
                                                      Cache.intStack[sp++] = (int)(Math.random() * (double)v1);
                                                      continue;
                                                   }

                                                   if(-4006 == ~op) {
                                                      int v1 = Cache.intStack[--sp];
                                                      Cache.intStack[sp++] = (int)(Math.random() * (double)(1 + v1));
                                                      continue;
                                                   }

                                                   // 4006 pops five ints pushed as y0, y1, x0, x1, x
                                                   // and interpolates y0 + (x - x0) * (y1 - y0) / (x1 -
                                                   // x0) in int arithmetic. Example: 0, 100, 10, 20, 15
                                                   // gives 5 * 100 / 10 + 0 = 50.
                                                   if(op == 4006) {
                                                      sp -= 5;
                                                      int v1 = Cache.intStack[sp - -1];
                                                      int v2 = Cache.intStack[sp];
                                                      int v3 = Cache.intStack[sp + 2];
                                                      int v4 = Cache.intStack[3 + sp];
                                                      int v5 = Cache.intStack[sp + 4];
                                                      Cache.intStack[sp++] = (-v3 + v5) * (-v2 + v1) / (-v3 + v4) + v2;
                                                      continue;
                                                   }

                                                   if(op == 4007) {
                                                      sp -= 2;
                                                      int v1 = Cache.intStack[sp];
                                                      int v2 = Cache.intStack[sp - -1];
                                                      // 4007 adds a percentage of a: a + a * b / 100.
                                                      // Example: a = 200, b = 15 gives 200 + 30 = 230.
                                                      Cache.intStack[sp++] = v1 - -(v1 * v2 / 100);
                                                      continue;
                                                   }

                                                   if(op == 4008) {
                                                      sp -= 2;
                                                      int v1 = Cache.intStack[sp];
                                                      int v2 = Cache.intStack[1 + sp];
                                                      // 4008 passes a and the single-bit mask 1 << b to
                                                      // combineFlags; 4009 passes a with -(1 << b) - 1,
                                                      // which equals ~(1 << b), every bit set but bit b;
                                                      // 4010 pushes 0 when bitAnd of a with 1 << b is 0,
                                                      // else 1. Java uses only the low five bits of b, so
                                                      // b = 33 acts like 1.
                                                      Cache.intStack[sp++] = IntHashMap.combineFlags(v1, 1 << v2);
                                                      continue;
                                                   }

                                                   if(-4010 == ~op) {
                                                      sp -= 2;
                                                      int v1 = Cache.intStack[sp];
                                                      int v2 = Cache.intStack[sp - -1];
                                                      Cache.intStack[sp++] = MapLoader.bitAnd(v1, -(1 << v2) - 1);
                                                      continue;
                                                   }

                                                   if(op == 4010) {
                                                      sp -= 2;
                                                      int v1 = Cache.intStack[sp - -1];
                                                      int v2 = Cache.intStack[sp];
                                                      Cache.intStack[sp++] = MapLoader.bitAnd(v2, 1 << v1) == 0?0:1;
                                                      continue;
                                                   }

                                                   if(-4012 == ~op) {
                                                      sp -= 2;
                                                      int v1 = Cache.intStack[sp + 1];
                                                      int v2 = Cache.intStack[sp];
                                                      // 4011 pushes a % b; Java's remainder takes the sign
                                                      // of a, so -7 and 3 give -1.
                                                      Cache.intStack[sp++] = v2 % v1;
                                                      continue;
                                                   }

                                                   if(op == 4012) {
                                                      sp -= 2;
                                                      int v1 = Cache.intStack[sp];
                                                      int v2 = Cache.intStack[1 + sp];
                                                      // 4012 pushes a to the power b through Math.pow,
                                                      // cast to int, so results past the int range clamp
                                                      // to Integer.MAX_VALUE or MIN_VALUE; a base of 0
                                                      // gives 0 even when b is 0. Example: 2 and 10 give
                                                      // 1024.
                                                      if(~v1 == -1) {
                                                         Cache.intStack[sp++] = 0;
                                                      } else {
                                                         Cache.intStack[sp++] = (int)Math.pow((double)v1, (double)v2);
                                                      }
                                                      continue;
                                                   }

                                                   if(~op != -4014) {
                                                      return;
                                                   }

                                                   // 4013 pushes the b-th root of a as pow(a, 1 / b)
                                                   // cast to int: a = 16, b = 2 gives 4. a = 0 gives 0,
                                                   // and b = 0 with a nonzero a gives
                                                   // Integer.MAX_VALUE.
                                                   sp -= 2;
                                                   int v1 = Cache.intStack[1 + sp];
                                                   int v2 = Cache.intStack[sp];
                                                   if(v2 == 0) {
                                                      Cache.intStack[sp++] = 0;
                                                   } else if(v1 != 0) {
                                                      Cache.intStack[sp++] = (int)Math.pow((double)v2, 1.0D / (double)v1);
                                                   } else {
                                                      Cache.intStack[sp++] = Integer.MAX_VALUE;
                                                   }
                                                   continue;
                                                }

                                                // ~op <= -4201 means op >= 4200; codes 4300 and up
                                                // end the script. The 4200 group reads fields of the
                                                // ModelDefinition that AnimationSet.get returns for
                                                // a popped id.
                                                if(~op <= -4201) {
                                                   if(~op <= -4301) {
                                                      return;
                                                   }

                                                   if(-4201 == ~op) {
                                                      int v1 = Cache.intStack[--sp];
                                                      ModelDefinition model = AnimationSet.get(v1, LinkedListHolder.combine(arg4, 101));
                                                      StringStack.values[strSp++] = model.ownerSprite;
                                                      continue;
                                                   }

                                                   if(~op == -4202) {
                                                      sp -= 2;
                                                      int v1 = Cache.intStack[sp + 1];
                                                      ModelDefinition model = AnimationSet.get(Cache.intStack[sp], 1);
                                                      // 4201 and 4202 pop an id and a 1-based slot from 1
                                                      // to 5; the range test runs before the array access,
                                                      // and an out-of-range or null slot pushes
                                                      // MapObject.defaultColor instead. Example: slot 3
                                                      // reads index 2.
                                                      if(v1 < 1 || ~v1 < -6 || null == model.textureRefs[-1 + v1]) {
                                                         StringStack.values[strSp++] = MapObject.defaultColor;
                                                      } else {
                                                         StringStack.values[strSp++] = model.textureRefs[-1 + v1];
                                                      }
                                                      continue;
                                                   }

                                                   if(-4203 == ~op) {
                                                      sp -= 2;
                                                      int v1 = Cache.intStack[sp];
                                                      int v2 = Cache.intStack[sp - -1];
                                                      ModelDefinition model = AnimationSet.get(v1, arg4 ^ 101);
                                                      if(~v2 <= -2 && v2 <= 5 && model.extraSprites[-1 + v2] != null) {
                                                         StringStack.values[strSp++] = model.extraSprites[-1 + v2];
                                                      } else {
                                                         StringStack.values[strSp++] = MapObject.defaultColor;
                                                      }
                                                      continue;
                                                   }

                                                   if(-4204 == ~op) {
                                                      int v1 = Cache.intStack[--sp];
                                                      // 4203 pushes verticesScale; 4204 pushes 1 only when
                                                      // renderMode is exactly 1.
                                                      Cache.intStack[sp++] = AnimationSet.get(v1, 1).verticesScale;
                                                      continue;
                                                   }

                                                   if(~op == -4205) {
                                                      int v1 = Cache.intStack[--sp];
                                                      Cache.intStack[sp++] = ~AnimationSet.get(v1, 1).renderMode == -2?1:0;
                                                      continue;
                                                   }

                                                   if(op == 4205) {
                                                      int v1 = Cache.intStack[--sp];
                                                      ModelDefinition model = AnimationSet.get(v1, 1);
                                                      // 4205 pushes rotation only when bodyPart is -1 and
                                                      // rotation is not negative (0 <= ~rotation means
                                                      // rotation < 0); otherwise it pushes the popped id
                                                      // back. 4206 below pushes rotation only when both
                                                      // bodyPart and rotation are 0 or more.
                                                      if(model.bodyPart != -1 || 0 <= ~model.rotation) {
                                                         Cache.intStack[sp++] = v1;
                                                      } else {
                                                         Cache.intStack[sp++] = model.rotation;
                                                      }
                                                      continue;
                                                   }

                                                   if(op == 4206) {
                                                      int v1 = Cache.intStack[--sp];
                                                      ModelDefinition model = AnimationSet.get(v1, 1);
                                                      if(~model.bodyPart > -1 || model.rotation < 0) {
                                                         Cache.intStack[sp++] = v1;
                                                      } else {
                                                         Cache.intStack[sp++] = model.rotation;
                                                      }
                                                      continue;
                                                   }

                                                   if(~op != -4208) {
                                                      return;
                                                   }

                                                   int v1 = Cache.intStack[--sp];
                                                   Cache.intStack[sp++] = AnimationSet.get(v1, 1).hasTransparency?1:0;
                                                   continue;
                                                }

                                                // The 4100 group builds strings. 4100 pops a string
                                                // and an int and pushes the string followed by
                                                // Config.intToText of the int.
                                                if(op == 4100) {
                                                   StringNode str = StringStack.values[--strSp];
                                                   int v1 = Cache.intStack[--sp];
                                                   StringStack.values[strSp++] = Cache.concat(new StringNode[]{str, Config.intToText(v1, true)}, true);
                                                   continue;
                                                }

                                                if(op == 4101) {
                                                   // 4101 joins the deeper string then the top one.
                                                   strSp -= 2;
                                                   StringNode str = StringStack.values[strSp];
                                                   StringNode str2 = StringStack.values[1 + strSp];
                                                   StringStack.values[strSp++] = Cache.concat(new StringNode[]{str, str2}, true);
                                                   continue;
                                                }

                                                if(-4103 == ~op) {
                                                   int v1 = Cache.intStack[--sp];
                                                   StringNode str = StringStack.values[--strSp];
                                                   StringStack.values[strSp++] = Cache.concat(new StringNode[]{str, RenderHelper.loadLabel((byte)117, true, v1)}, true);
                                                   continue;
                                                }

                                                if(-4104 == ~op) {
                                                   StringNode str = StringStack.values[--strSp];
                                                   StringStack.values[strSp++] = str.toByteArrayLower((byte)46);
                                                   continue;
                                                }

                                                if(op == 4104) {
                                                   // 4104 turns a day count into a date string: day n
                                                   // is 11745 + n whole days of 86,400,000 ms after the
                                                   // Java epoch. Calendar fields 5, 2 and 1 are
                                                   // DAY_OF_MONTH, MONTH and YEAR; MONTH counts from 0,
                                                   // so it indexes monthNames directly.
                                                   long millis = ((long)Cache.intStack[--sp] + 11745L) * 86400000L;
                                                   Animation.calendar.setTime(new Date(millis));
                                                   int day = Animation.calendar.get(5);
                                                   int month = Animation.calendar.get(2);
                                                   int year = Animation.calendar.get(1);
                                                   StringStack.values[strSp++] = Cache.concat(new StringNode[]{Config.intToText(day, true), Layer.separator, DateText.monthNames[month], Layer.separator, Config.intToText(year, true)}, true);
                                                   continue;
                                                }

                                                if(op == 4105) {
                                                   strSp -= 2;
                                                   // 4105 pops two strings and keeps the top one when
                                                   // the local entity's appearance is marked alternate,
                                                   // else the deeper one; a null appearance also picks
                                                   // the deeper one.
                                                   StringNode str = StringStack.values[1 + strSp];
                                                   StringNode str2 = StringStack.values[strSp];
                                                   if(MapRenderer.localEntity.appearance != null && MapRenderer.localEntity.appearance.alternate) {
                                                      StringStack.values[strSp++] = str;
                                                   } else {
                                                      StringStack.values[strSp++] = str2;
                                                   }
                                                   continue;
                                                }

                                                if(op == 4106) {
                                                   int v1 = Cache.intStack[--sp];
                                                   StringStack.values[strSp++] = Config.intToText(v1, true);
                                                   continue;
                                                }

                                                if(op != 4107) {
                                                   return;
                                                }

                                                strSp -= 2;
                                                // 4107 compares the deeper string with the top one
                                                // and pushes the result on the int stack.
                                                Cache.intStack[sp++] = StringStack.values[strSp].compareTo((byte)-107, StringStack.values[strSp - -1]);
                                                continue;
                                             }

                                             if(op == 3200) {
                                                sp -= 3;
                                                // 3200 pops three ints and passes them to playSound
                                                // in push order, with 0 as the second argument.
                                                SceneUtil.playSound(Cache.intStack[sp], 0, Cache.intStack[sp + 1], Cache.intStack[sp - -2]);
                                                continue;
                                             }

                                             if(op == 3201) {
                                                int v1 = Cache.intStack[--sp];
                                                Drawing.apply(v1, (byte)-115);
                                                continue;
                                             }

                                             if(op != 3202) {
                                                return;
                                             }

                                             sp -= 2;
                                             int v1 = Cache.intStack[sp - -1];
                                             IsaacRandom.refreshEntry(v1, Cache.intStack[sp], (byte)119);
                                             continue;
                                          }

                                          if(~op == -3101) {
                                             StringNode str = StringStack.values[--strSp];
                                             BufferAllocator.addMessage(0, MapObject.defaultColor, (byte)63, str);
                                             continue;
                                          }

                                          if(-3102 == ~op) {
                                             sp -= 2;
                                             Cursor.update(Cache.intStack[sp + 1], Cache.intStack[sp], (byte)55, MapRenderer.localEntity);
                                             continue;
                                          }

                                          if(-3103 != ~op) {
                                             return;
                                          }

                                          int v1 = Cache.intStack[--sp];
                                          // 3102 switches the selected tab only for an index
                                          // inside tabInterfaceIds whose entry is not -1 (0 == ~x
                                          // means x == -1); any other index is dropped without
                                          // effect.
                                          if(v1 < 0 || v1 >= HashTable.tabInterfaceIds.length || 0 == ~HashTable.tabInterfaceIds[v1]) {
                                             continue;
                                          }

                                          Flags.redraw = true;
                                          KeyState.selectedTab = v1;
                                          RedrawFlags.requested = true;
                                          continue;
                                       }

                                       // The 2700 group does what 1700 and 1701 do, for a
                                       // component looked up by a popped id.
                                       NpcDefinition target = EntityRegistry.lookup((byte)-38, Cache.intStack[--sp]);
                                       if(~op == -2701) {
                                          Cache.intStack[sp++] = target.targetX;
                                          continue;
                                       }

                                       if(op != 2701) {
                                          return;
                                       }

                                       if(target.targetX == -1) {
                                          Cache.intStack[sp++] = 0;
                                       } else {
                                          Cache.intStack[sp++] = target.animIndex;
                                       }
                                       continue;
                                    }

                                    // 2600–2602 push stance, pitch or minimapIcon of a looked-up
                                    // component, matching 1600–1602.
                                    NpcDefinition target = EntityRegistry.lookup((byte)-38, Cache.intStack[--sp]);
                                    if(op == 2600) {
                                       Cache.intStack[sp++] = target.stance;
                                       continue;
                                    }

                                    if(op == 2601) {
                                       Cache.intStack[sp++] = target.pitch;
                                       continue;
                                    }

                                    if(op != 2602) {
                                       return;
                                    }

                                    StringStack.values[strSp++] = target.minimapIcon;
                                    continue;
                                 }

                                 // 2500–2505 mirror 1500–1505 for a component looked up by a
                                 // popped id.
                                 NpcDefinition target = EntityRegistry.lookup((byte)-38, Cache.intStack[--sp]);
                                 if(-2501 == ~op) {
                                    Cache.intStack[sp++] = target.width;
                                    continue;
                                 }

                                 if(~op == -2502) {
                                    Cache.intStack[sp++] = target.bodyWidth;
                                    continue;
                                 }

                                 if(op == 2502) {
                                    Cache.intStack[sp++] = target.gridWidth;
                                    continue;
                                 }

                                 if(~op == -2504) {
                                    Cache.intStack[sp++] = target.gridHeight;
                                    continue;
                                 }

                                 if(op == 2504) {
                                    Cache.intStack[sp++] = target.hasAlpha?1:0;
                                    continue;
                                 }

                                 if(op != 2505) {
                                    return;
                                 }

                                 Cache.intStack[sp++] = target.groupId;
                                 continue;
                              }

                              // 2401 pops four ints: an index into Interfaces.components, two
                              // values and a flag true only for 1. It pushes the new definition's
                              // sizeBits, or -1 when create returns null, and leaves the target
                              // slots unchanged, unlike 1401.
                              if(op == 2401) {
                                 sp -= 4;
                                 int v1 = Cache.intStack[sp];
                                 int v2 = Cache.intStack[1 + sp];
                                 int v3 = Cache.intStack[sp - -2];
                                 NpcDefinition other = TileData.create(-22030, 0, -1, v2, 0, ~Cache.intStack[3 + sp] == -2, v3, Interfaces.components[v1], false);
                                 if(other == null) {
                                    Cache.intStack[sp++] = -1;
                                 } else {
                                    Cache.intStack[sp++] = other.sizeBits;
                                 }
                                 continue;
                              }

                              if(op != 2402) {
                                 return;
                              }

                              sp -= 4;
                              NpcDefinition other = EntityRegistry.lookup((byte)-38, Cache.intStack[sp]);
                              int v1 = Cache.intStack[sp + 1];
                              int v2 = Cache.intStack[2 + sp];
                              boolean flag = ~Cache.intStack[3 + sp] == -2;
                              // Java uses only the low five bits of an int shift count, so >>
                              // 1369044624 is >> 16 and the upper half of sizeBits picks the
                              // components array. Example: sizeBits 0x00050003 selects
                              // Interfaces.components[5].
                              NpcDefinition newDef = TileData.create(-22030, other.pitch, other.sizeBits, v1, other.stance, flag, v2, Interfaces.components[other.sizeBits >> 1369044624], false);
                              if(newDef != null) {
                                 Cache.intStack[sp++] = newDef.sizeBits;
                              } else {
                                 Cache.intStack[sp++] = -1;
                              }
                              continue;
                           }

                           // 1600–1602 push stance, pitch or minimapIcon of the chosen target.
                           NpcDefinition target = wide?SceneList.alternateTarget:Skeleton.activeTarget;
                           if(~op == -1601) {
                              Cache.intStack[sp++] = target.stance;
                              continue;
                           }

                           if(~op == -1602) {
                              Cache.intStack[sp++] = target.pitch;
                              continue;
                           }

                           if(~op != -1603) {
                              return;
                           }

                           StringStack.values[strSp++] = target.minimapIcon;
                           continue;
                        }

                        // 1500–1505 push width, bodyWidth, gridWidth, gridHeight, hasAlpha as 1 or
                        // 0, and groupId of the chosen target.
                        NpcDefinition target = wide?SceneList.alternateTarget:Skeleton.activeTarget;
                        if(~op == -1501) {
                           Cache.intStack[sp++] = target.width;
                           continue;
                        }

                        if(~op == -1502) {
                           Cache.intStack[sp++] = target.bodyWidth;
                           continue;
                        }

                        if(op == 1502) {
                           Cache.intStack[sp++] = target.gridWidth;
                           continue;
                        }

                        if(op == 1503) {
                           Cache.intStack[sp++] = target.gridHeight;
                           continue;
                        }

                        if(~op == -1505) {
                           Cache.intStack[sp++] = target.hasAlpha?1:0;
                           continue;
                        }

                        if(op != 1505) {
                           return;
                        }

                        Cache.intStack[sp++] = target.groupId;
                        continue;
                     }

                     // The 1400 group changes which definition a target slot points at. 1400 pops
                     // a parent id (deeper) and a child index (top); if that child exists it
                     // becomes the target and 1 is pushed, otherwise 0 is pushed and the target is
                     // kept.
                     if(-1401 == ~op) {
                        sp -= 2;
                        int v1 = Cache.intStack[1 + sp];
                        NpcDefinition other = EntityRegistry.lookup((byte)-38, Cache.intStack[sp]);
                        if(other.subModels != null && v1 < other.subModels.length && other.subModels[v1] != null) {
                           Cache.intStack[sp++] = 1;
                           if(wide) {
                              SceneList.alternateTarget = other.subModels[v1];
                           } else {
                              Skeleton.activeTarget = other.subModels[v1];
                           }
                        } else {
                           Cache.intStack[sp++] = 0;
                        }
                        continue;
                     }

                     if(op == 1401) {
                        sp -= 4;
                        int v1 = Cache.intStack[sp];
                        int v2 = Cache.intStack[1 + sp];
                        int v3 = Cache.intStack[2 + sp];
                        // 1401 creates a definition from Interfaces.components[v1] with the last
                        // argument true and, on success, makes it the target.
                        NpcDefinition other = TileData.create(-22030, 0, -1, v2, 0, ~Cache.intStack[sp - -3] == -2, v3, Interfaces.components[v1], true);
                        if(other == null) {
                           Cache.intStack[sp++] = 0;
                        } else {
                           Cache.intStack[sp++] = 1;
                           if(wide) {
                              SceneList.alternateTarget = other;
                           } else {
                              Skeleton.activeTarget = other;
                           }
                        }
                        continue;
                     }

                     if(op != 1402) {
                        return;
                     }

                     sp -= 4;
                     NpcDefinition other = EntityRegistry.lookup((byte)-38, Cache.intStack[sp]);
                     int v1 = Cache.intStack[sp - -1];
                     int v2 = Cache.intStack[sp + 2];
                     boolean flag = Cache.intStack[3 + sp] == 1;
                     // 1402 bases the new definition on a looked-up component's pitch, sizeBits
                     // and stance, and passes that component's own subModels.
                     NpcDefinition newDef = TileData.create(-22030, other.pitch, other.sizeBits, v1, other.stance, flag, v2, other.subModels, true);
                     if(newDef != null) {
                        Cache.intStack[sp++] = 1;
                        if(wide) {
                           SceneList.alternateTarget = newDef;
                        } else {
                           Skeleton.activeTarget = newDef;
                        }
                     } else {
                        Cache.intStack[sp++] = 0;
                     }
                     continue;
                  }

                  // Reached only for the 1100 and 2100 groups, which set single fields; 2100 ops
                  // pop the component id first and are reduced to the 1100 codes.
                  NpcDefinition target;
                  if(op < 2000) {
                     target = wide?SceneList.alternateTarget:Skeleton.activeTarget;
                  } else {
                     op -= 1000;
                     target = EntityRegistry.lookup((byte)-38, Cache.intStack[--sp]);
                  }

                  SceneLocRenderer.markSpecialWidget(target, arg4 ^ 0xffffff9b);
                  if(op == 1100) {
                     sp -= 2;
                     target.stance = Cache.intStack[sp];
                     target.pitch = Cache.intStack[sp + 1];
                     continue;
                  }

                  if(op == 1101) {
                     target.baseLevel = Cache.intStack[--sp];
                     continue;
                  }

                  if(op == 1102) {
                     target.isSwimming = Cache.intStack[--sp] == 1;
                     continue;
                  }

                  if(op == 1103) {
                     target.faceFlags = Cache.intStack[--sp];
                     continue;
                  }

                  if(op == 1104) {
                     target.scale = Cache.intStack[--sp];
                     continue;
                  }

                  if(op == 1105) {
                     target.modelIndex = Cache.intStack[--sp];
                     continue;
                  }

                  if(op == 1106) {
                     target.moveSpeed = Cache.intStack[--sp];
                     continue;
                  }

                  if(op == 1107) {
                     target.flipped = ~Cache.intStack[--sp] == -2;
                     continue;
                  }

                  if(op == 1108) {
                     target.typeFlag = 1;
                     target.overlayId = Cache.intStack[--sp];
                     continue;
                  }

                  if(op == 1109) {
                     // 1109 pops six ints into faceRotation, walkSpeed, idleAnim, animFrame,
                     // turnRate and respawnTime, the first pushed value going to faceRotation.
                     sp -= 6;
                     target.faceRotation = Cache.intStack[sp];
                     target.walkSpeed = Cache.intStack[1 + sp];
                     target.idleAnim = Cache.intStack[2 + sp];
                     target.animFrame = Cache.intStack[3 + sp];
                     target.turnRate = Cache.intStack[sp + 4];
                     target.respawnTime = Cache.intStack[sp - -5];
                     continue;
                  }

                  if(op == 1110) {
                     target.overlayIndex = Cache.intStack[--sp];
                     continue;
                  }

                  if(op == 1111) {
                     target.isHidden = Cache.intStack[--sp] == 1;
                     continue;
                  }

                  if(op == 1112) {
                     target.minimapIcon = StringStack.values[--strSp];
                     continue;
                  }

                  if(op == 1113) {
                     target.modelId = Cache.intStack[--sp];
                     continue;
                  }

                  if(op == 1114) {
                     sp -= 3;
                     target.attackAnim = Cache.intStack[sp];
                     target.actionMask = Cache.intStack[1 + sp];
                     target.walkAnim = Cache.intStack[sp - -2];
                     continue;
                  }

                  if(op == 1115) {
                     target.isRotated = ~Cache.intStack[--sp] == -2;
                     continue;
                  }

                  if(op == 1116) {
                     target.alpha = Cache.intStack[--sp];
                     continue;
                  }

                  if(op == 1117) {
                     target.tintColor = Cache.intStack[--sp];
                     continue;
                  }

                  if(op == 1118) {
                     target.isAlternate = Cache.intStack[--sp] == 1;
                     continue;
                  }

                  if(op != 1119) {
                     return;
                  }

                  target.isRunning = Cache.intStack[--sp] == 1;
                  continue;
               }

               // Ops 100–102 edit a component's child list. 100 pops a parent id, a type code and
               // a child index, makes sure subModels has a slot at that index, stores a new child
               // there and makes it the target selected by wide.
               if(op == 100) {
                  sp -= 3;
                  int v1 = Cache.intStack[sp];
                  int v2 = Cache.intStack[1 + sp];
                  int v3 = Cache.intStack[2 + sp];
                  NpcDefinition parent = EntityRegistry.lookup((byte)-38, v1);
                  if(parent.subModels == null) {
                     parent.subModels = new NpcDefinition[1 + v3];
                  }

                  // Growing copies the old entries, so existing children keep their indices.
                  // Example: length 3 and index 5 give a new array of length 6 with entries 0–2
                  // kept.
                  if(v3 >= parent.subModels.length) {
                     NpcDefinition[] grown = new NpcDefinition[v3 - -1];
                     for(int cs = 0; cs < parent.subModels.length; ++cs) {
                        grown[cs] = parent.subModels[cs];
                     }

                     parent.subModels = grown;
                  }

                  NpcDefinition child = new NpcDefinition();
                  child.groupId = parent.sizeBits;
                  child.opcode = v2;
                  // Java masks the shift count to its low five bits, so << -2077984881 is << 15.
                  // The child's sizeBits holds the parent's low 16 bits above bit 14, the index in
                  // the low 15 bits and the sign bit from MIN_VALUE. Example: parent low bits 3
                  // and index 2 give 3 * 32768 + 2 = 98306 plus MIN_VALUE, a negative number whose
                  // low 15 bits are 2.
                  child.sizeBits = v3 + ((parent.sizeBits & 0xffff) << -2077984881) + Integer.MIN_VALUE;
                  child.isVisible = true;
                  parent.subModels[v3] = child;
                  if(wide) {
                     SceneList.alternateTarget = child;
                  } else {
                     Skeleton.activeTarget = child;
                  }

                  SceneLocRenderer.markSpecialWidget(parent, -1);
                  continue;
               }

               // 101 removes the chosen target from its parent's subModels, finding the parent by
               // groupId and the index by the low 15 bits of sizeBits; the target slot itself
               // still points at the removed child.
               if(op == 101) {
                  NpcDefinition target = wide?SceneList.alternateTarget:Skeleton.activeTarget;
                  NpcDefinition parent = EntityRegistry.lookup((byte)-38, target.groupId);
                  parent.subModels[MapLoader.bitAnd(32767, target.sizeBits)] = null;
                  SceneLocRenderer.markSpecialWidget(parent, -1);
                  continue;
               }

               if(op != 102) {
                  return;
               }

               // 102 drops every child of the popped component at once.
               NpcDefinition target = EntityRegistry.lookup((byte)-38, Cache.intStack[--sp]);
               target.subModels = null;
               SceneLocRenderer.markSpecialWidget(target, -1);
            }
         } catch (Exception ex) {
            return;
         }
      } catch (RuntimeException ex) {
         // Only failures before the inner try, such as loading the script, get here; they are
         // rethrown wrapped with a text form of the arguments, nulls marked.
         throw ErrorWrapper.wrapException(ex, "jb.F(" + (args != null ? "{...}" : "null") + ',' + arg1 + ',' + arg2 + ',' + arg3 + ',' + arg4 + ',' + (npc != null?"{...}":"null") + ')');
      }
   }

   /**
    * Adds amount to decayElapsed and, for each whole FrameTimer.interval it covers, cuts
    * Animation.load by a quarter. Then it subtracts 1000 per unit of amount and clamps at zero.
    */
   static final void decay(byte level, int amount) {
      try {
         ++activeCount;
         StringNode.decayElapsed += amount;

         // ~a >= ~b means interval <= decayElapsed; a remainder below one interval carries over to
         // the next call.
         while(~FrameTimer.interval >= ~StringNode.decayElapsed) {
            StringNode.decayElapsed -= FrameTimer.interval;
            // 532728738 & 31 is 2, so each pass subtracts load >> 2. Example: interval 20,
            // decayElapsed 0, amount 50 and load 1600: two passes leave 10 carried over and load
            // at 1200 then 900, and the next step takes 50000 and clamps to 0.
            Animation.load -= Animation.load >> 532728738;
         }

         Animation.load -= 1000 * amount;
         if(~Animation.load > -1) {
            Animation.load = 0;
         }

         if(level <= 11) {
            instances = null;
         }
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "jb.J(" + level + ',' + amount + ')');
      }
   }

   /**
    * Copies len bytes from the logical position into dest starting at off, advancing position, and
    * throws EOFException when the store and buffered writes together cannot supply them. Sources
    * are tried in order: the dirty span when it covers the whole request, then the read cache,
    * then the store, followed by an overlay of any dirty bytes.
    */
   final void read(byte mode, int len, byte[] dest, int off) throws IOException {
      try {
         ++loadCount;

         try {
            // The exception's message is how many bytes the request overshoots dest; the outer
            // handler wraps it like other runtime errors.
            if(dest.length < len + off) {
               throw new ArrayIndexOutOfBoundsException(len + off - dest.length);
            } else if(this.dirtyStart != -1L && ~this.position <= ~this.dirtyStart && this.position + (long)len <= this.dirtyStart + (long)this.dirtyLength) {
               ArrayUtil.arraycopy(this.writeBuffer, (int)(-this.dirtyStart + this.position), dest, off, len);
               this.position += (long)len;
               return;
            } else {
               long start = this.position;
               int baseOff = off;
               int baseLen = len;
               if(mode > -13) {
                  this.writeBuffer = null;
               }

               // ~bufferStart >= ~position means bufferStart <= position. When position lies in
               // the cached span, take what the cache still holds, at most len. Example:
               // bufferStart 0, bufferedLength 512, position 500, len 30 copies 12 bytes and
               // leaves 18.
               if(~this.bufferStart >= ~this.position && this.position < this.bufferStart + (long)this.bufferedLength) {
                  int chunk = (int)((long)this.bufferedLength - (this.position - this.bufferStart));
                  if(~chunk < ~len) {
                     chunk = len;
                  }

                  ArrayUtil.arraycopy(this.readBuffer, (int)(-this.bufferStart + this.position), dest, off, chunk);
                  len -= chunk;
                  off += chunk;
                  this.position += (long)chunk;
               }

               // A remainder bigger than the whole cache is read from the store straight into
               // dest, in as many store reads as it takes; a -1 from read means end of file and
               // leaves len above 0.
               if(len > this.readBuffer.length) {
                  this.file.seek(this.position, 0);
                  this.remotePosition = this.position;

                  while(len > 0) {
                     int got = this.file.read(len, 1, dest, off);
                     if(got == -1) {
                        break;
                     }

                     this.remotePosition += (long)got;
                     len -= got;
                     this.position += (long)got;
                     off += got;
                  }
               } else if(len > 0) {
                  int chunk = len;
                  this.fillReadBuffer(-60);
                  if(this.bufferedLength < chunk) {
                     chunk = this.bufferedLength;
                  }

                  len -= chunk;
                  ArrayUtil.arraycopy(this.readBuffer, 0, dest, off, chunk);
                  this.position += (long)chunk;
                  off += chunk;
               }

               // Store bytes in the range may be older than unflushed writes, so the dirty span is
               // laid over the result.
               if(this.dirtyStart != -1L) {
                  // Bytes before the unflushed region read as zero.
                  if(this.position < this.dirtyStart && ~len < -1) {
                     // len above 0 here means the store ended before dirtyStart; the gap up to
                     // dirtyStart, or to the end of the request if that comes first, is filled
                     // with zeros.
                     int zeroEnd = off + (int)(this.dirtyStart - this.position);
                     if(off + len < zeroEnd) {
                        zeroEnd = off + len;
                     }

                     while(zeroEnd > off) {
                        dest[off++] = 0;
                        len--;
                        ++this.position;
                     }
                  }

                  // start_ and end_ bound the overlap of the original request [start, start +
                  // baseLen) with the dirty span: start_ is the later start and end_ the earlier
                  // end, each -1 when they do not meet. Example: request 90..130 and dirty span
                  // 100..150 give start_ 100 and end_ 130.
                  long start_ = -1L;
                  if(~start < ~this.dirtyStart || ~(start - -((long)baseLen)) >= ~this.dirtyStart) {
                     if(this.dirtyStart <= start && ~(this.dirtyStart - -((long)this.dirtyLength)) < ~start) {
                        start_ = start;
                     }
                  } else {
                     start_ = this.dirtyStart;
                  }

                  long end_ = -1L;
                  if(~(this.dirtyStart - -((long)this.dirtyLength)) < ~start && ~(this.dirtyStart + (long)this.dirtyLength) >= ~(start + (long)baseLen)) {
                     end_ = this.dirtyStart + (long)this.dirtyLength;
                  } else if(this.dirtyStart < start + (long)baseLen && ~(baseLen + start) >= ~(this.dirtyStart - -((long)this.dirtyLength))) {
                     end_ = start + (long)baseLen;
                  }

                  // Overlay the part that is still only in the write buffer.
                  if(~start_ < 0L && start_ < end_) {
                     ArrayUtil.arraycopy(this.writeBuffer, (int)(-this.dirtyStart + start_), dest, (int)(start_ - start) + baseOff, (int)(end_ + -start_));
                     if(~end_ < ~this.position) {
                        len = (int)((long)len - (end_ - this.position));
                        this.position = end_;
                     }
                  }
               }
            }
         } catch (IOException ex) {
            // -1 never equals a valid position, so after a failed store call the next access seeks
            // again instead of trusting the file pointer.
            this.remotePosition = -1L;
            throw ex;
         }

         // Bytes still missing after every source was tried mean end of file; this EOFException is
         // thrown outside the inner catch, so remotePosition keeps its value.
         if(len > 0) {
            throw new EOFException();
         }
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "jb.B(" + mode + ',' + len + ',' + (dest != null?"{...}":"null") + ',' + off + ')');
      }
   }

   /**
    * Sets TextStrings.startCount to 1 when the local entity's coordinates fall in either of two
    * rectangles, then back to 0 inside a third; bounds are inclusive and later tests win.
    */
   static final void checkRegion(boolean reset) {
      try {
         if(!reset) {
            resetCode = -109;
         }

         ++tickCount;
         TextStrings.startCount = 0;
         // Java keeps only the low five bits of an int shift, so both shifts are >> 7: fine
         // coordinates divided by 128, then offset. Example: fineX 6400 with viewOffset 3000 gives
         // regionX 3050.
         int regionX = (MapRenderer.localEntity.fineX >> -1365393401) + MembershipPanel.viewOffset;
         int regionY = (MapRenderer.localEntity.fineY >> 1431530471) + ViewOrigin.baseY;
         // ~regionY <= -3054 means regionY >= 3053 and ~regionY >= -3157 means regionY <= 3156, so
         // this box is x 3056–3136, y 3053–3156.
         if(~regionY <= -3054 && ~regionY >= -3157 && ~regionX <= -3057 && regionX <= 3136) {
            TextStrings.startCount = 1;
         }

         // Second box: x 9492–9535, y 3072–3118.
         if(regionY >= 3072 && ~regionY >= -3119 && regionX >= 9492 && regionX <= 9535) {
            TextStrings.startCount = 1;
         }

         // The third box, x 3008–3062, y 3139–3199, clears the flag; only its overlap with the
         // first box, x 3056–3062, y 3139–3156, can change anything, since the second box lies
         // elsewhere.
         if(TextStrings.startCount == 1 && ~regionY <= -3140 && regionY <= 3199 && regionX >= 3008 && regionX <= 3062) {
            TextStrings.startCount = 0;
         }
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "jb.C(" + reset + ')');
      }
   }

   final void close(int code) throws IOException {
      try {
         // Flushing first sends the dirty span to the store before the store is closed.
         this.flushRegion(0);
         ++resetCount;
         if(code != -27669) {
            cacheOwner = null;
         }

         this.file.close(119);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "jb.A(" + code + ')');
      }
   }

   /**
    * Writes the dirty span to the store at dirtyStart, copies the part overlapping the read cache
    * into readBuffer so later cache hits match the file, and marks the buffer clean. A nonzero
    * flags first runs checkRegion(true).
    */
   private final void flushRegion(int flags) throws IOException {
      try {
         if(flags != 0) {
            checkRegion(true);
         }

         ++regionFlushCount;
         if(this.dirtyStart == -1L) {
            return;
         }

         // The seek is skipped when the store's pointer is already at dirtyStart, for example
         // right after reading or writing the bytes just before it.
         if(this.dirtyStart != this.remotePosition) {
            this.file.seek(this.dirtyStart, 0);
            this.remotePosition = this.dirtyStart;
         }

         // The span starts at writeBuffer[0], so dirtyLength bytes from index 0 are written.
         this.file.write(this.dirtyLength, 32, 0, this.writeBuffer);
         this.remotePosition += (long)this.dirtyLength;
         long start = -1L;
         if(this.maxPosition < this.remotePosition) {
            this.maxPosition = this.remotePosition;
         }

         // start and end are the overlap of the cache span [bufferStart, bufferStart +
         // bufferedLength) with the written span, later start and earlier end, -1 where they do
         // not meet. Example: cache 0..100 and written span 80..120 give start 80 and end 100, so
         // writeBuffer[0..20) goes to readBuffer[80..100). Before the first fill bufferStart is -1
         // and nothing is copied.
         long end = -1L;
         if(~this.bufferStart > ~(this.dirtyStart + (long)this.dirtyLength) && ~(this.bufferStart + (long)this.bufferedLength) <= ~(this.dirtyStart + (long)this.dirtyLength)) {
            end = this.dirtyStart + (long)this.dirtyLength;
         } else if(~(this.bufferStart - -((long)this.bufferedLength)) < ~this.dirtyStart && ~(this.bufferStart + (long)this.bufferedLength) >= ~(this.dirtyStart + (long)this.dirtyLength)) {
            end = this.bufferStart + (long)this.bufferedLength;
         }

         if(this.bufferStart <= this.dirtyStart && this.dirtyStart < this.bufferStart - -((long)this.bufferedLength)) {
            start = this.dirtyStart;
         } else if(this.bufferStart >= this.dirtyStart && ~(this.dirtyStart + (long)this.dirtyLength) < ~this.bufferStart) {
            start = this.bufferStart;
         }

         // Keep the read buffer in step with what was just written.
         if(start > -1L && start < end) {
            ArrayUtil.arraycopy(this.writeBuffer, (int)(start + -this.dirtyStart), this.readBuffer, (int)(-this.bufferStart + start), (int)(end - start));
         }

         // Clearing both marks the buffer empty; the next buffered write opens a new span at its
         // own position.
         this.dirtyStart = -1L;
         this.dirtyLength = 0;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "jb.H(" + flags + ')');
      }
   }

   /**
    * Refills readBuffer from the store at position, reading until it is full or the store reports
    * end of file, and records the span it now covers. bufferedLength is reset before any store
    * access, so bytes from the old span are not counted if a read fails.
    */
   private final void fillReadBuffer(int mode) throws IOException {
      try {
         ++prefetchCount;
         this.bufferedLength = 0;
         if(this.remotePosition != this.position) {
            this.file.seek(this.position, 0);
            this.remotePosition = this.position;
         }

         this.bufferStart = this.position;

         while(~this.readBuffer.length < ~this.bufferedLength) {
            int got = this.file.read(-this.bufferedLength + this.readBuffer.length, 1, this.readBuffer, this.bufferedLength);
            if(got == -1) {
               break;
            }

            this.remotePosition += (long)got;
            this.bufferedLength += got;
         }

         int unusedDiv = -1 % ((mode - 30) / 49);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "jb.D(" + mode + ')');
      }
   }

   /**
    * Returns the cached LocDefinition for id, or decodes one from MapState.archive, adjusts it and
    * caches it. Only salt 76 gets a result: any other salt still decodes the data and then returns
    * null without caching. A missing file yields a definition with default fields.
    */
   static final LocDefinition loadDefinition(int id, byte salt) {
      try {
         ++cacheCheckCount;
         LocDefinition cached = (LocDefinition)DefinitionCache.locs.findRecord((long)id, (byte)-122);
         if(cached != null) {
            return cached;
         } else {
            byte[] data = MapState.archive.getFile((byte)68, 6, id);
            LocDefinition def = new LocDefinition();
            def.id = id;
            if(data != null) {
               def.decodeOpcodes(new ByteReader(data), salt ^ 22);
            }

            if(salt != 76) {
               return null;
            } else {
               def.computeFlags(salt ^ 0xffffd527);
               // A definition with hasSounds set after computeFlags is made neither interactive
               // nor visible on the minimap.
               if(def.hasSounds) {
                  def.interactive = false;
                  def.visibleOnMinimap = false;
               }

               // Cached under id, so the next call for the same id returns this object without
               // decoding again.
               DefinitionCache.locs.putRecord(50, def, id);
               return def;
            }
         }
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "jb.M(" + id + ',' + salt + ')');
      }
   }

   /**
    * Nulls the shared static references; a mode below 37 then also calls loadDefinition(59, 34),
    * which returns null and caches nothing because its salt is not 76.
    */
   public static void clearCaches(int mode) {
      try {
         cache = null;
         cacheOwner = null;
         textKey = null;
         instances = null;
         runesKey = null;
         cacheRef = null;
         cacheManager = null;
         if(mode >= 37) {
            return;
         }

         loadDefinition(59, (byte)34);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "jb.G(" + mode + ')');
      }
   }

   /**
    * Copies len bytes from src starting at off to the logical position, advancing it. Bytes join
    * the single dirty span when they continue or overlap it and fit; a write starting outside the
    * span flushes it first, one that overflows the buffer fills it, flushes and carries on, and
    * one bigger than the whole buffer goes straight to the store.
    */
   final void write(int len, int flags, int off, byte[] src) throws IOException {
      try {
         ++writeCalls;

         try {
            // fileLength grows at once, before any bytes reach the store, so getLength already
            // covers buffered data.
            if(len + this.position > this.fileLength) {
               this.fileLength = len + this.position;
            }

            // The dirty span must stay one contiguous range, so a write starting before it or past
            // its end flushes it first. Writing exactly at dirtyStart + dirtyLength appends and
            // needs no flush.
            if(~this.dirtyStart != 0L && (this.dirtyStart > this.position || this.dirtyStart + (long)this.dirtyLength < this.position)) {
               this.flushRegion(0);
            }

            // clearCaches(101) only nulls the static references, since 101 is at least 37.
            if(flags != -1) {
               clearCaches(101);
            }

            // ~a > ~b means a < b: the write would run past dirtyStart + writeBuffer.length. The
            // buffer is topped up to full and flushed, and the rest continues as a fresh write.
            // Example: buffer 1000, dirtyStart 0, position 900, len 300: 100 bytes fill it, then
            // 200 remain at position 1000.
            if(~this.dirtyStart != 0L && ~(this.dirtyStart - -((long)this.writeBuffer.length)) > ~(this.position + (long)len)) {
               int part = (int)((long)this.writeBuffer.length + -this.position + this.dirtyStart);
               ArrayUtil.arraycopy(src, off, this.writeBuffer, (int)(this.position + -this.dirtyStart), part);
               off += part;
               len -= part;
               this.position += (long)part;
               this.dirtyLength = this.writeBuffer.length;
               // flags + 1 is 0 only for flags -1; any other flags makes flushRegion run
               // checkRegion(true).
               this.flushRegion(flags + 1);
            }

            // By now there is no dirty span or one that can take the bytes; a write still larger
            // than the whole buffer bypasses it.
            if(this.writeBuffer.length < len) {
               // Too large to buffer: write straight through.
               if(~this.remotePosition != ~this.position) {
                  this.file.seek(this.position, 0);
                  this.remotePosition = this.position;
               }

               this.file.write(len, 122, off, src);
               this.remotePosition += (long)len;
               long start = -1L;
               if(~this.maxPosition > ~this.remotePosition) {
                  this.maxPosition = this.remotePosition;
               }

               long end = -1L;
               // end and start bound the overlap of [position, position + len) with the read
               // cache, so the cache is updated in place. Example: cache 0..512, position 400, len
               // 2000 give start 400 and end 512, and src[off..off + 112) goes to
               // readBuffer[400..512).
               if(this.bufferStart >= this.position + (long)len || ~(this.bufferedLength + this.bufferStart) > ~(this.position + (long)len)) {
                  if(this.position < this.bufferStart - -((long)this.bufferedLength) && ~(this.bufferStart + (long)this.bufferedLength) >= ~(this.position - -((long)len))) {
                     end = this.bufferStart + (long)this.bufferedLength;
                  }
               } else {
                  end = this.position + (long)len;
               }

               if(this.bufferStart > this.position || ~(this.bufferedLength + this.bufferStart) >= ~this.position) {
                  if(~this.bufferStart <= ~this.position && this.position - -((long)len) > this.bufferStart) {
                     start = this.bufferStart;
                  }
               } else {
                  start = this.position;
               }

               if(start > -1L && end > start) {
                  ArrayUtil.arraycopy(src, (int)(-this.position + (off - -start)), this.readBuffer, (int)(-this.bufferStart + start), (int)(end + -start));
               }

               this.position += (long)len;
            } else {
               // A zero-length write leaves the buffer state unchanged.
               if(len > 0) {
                  // ~dirtyStart == 0L means dirtyStart == -1, so a fresh span opens at the current
                  // position.
                  if(~this.dirtyStart == 0L) {
                     this.dirtyStart = this.position;
                  }

                  ArrayUtil.arraycopy(src, off, this.writeBuffer, (int)(-this.dirtyStart + this.position), len);
                  this.position += (long)len;
                  // dirtyLength only grows, so rewriting bytes inside the span keeps its end.
                  // Example: span 100..150, position 110, len 10 leaves the length at 50.
                  if(this.dirtyLength < this.position + -this.dirtyStart) {
                     this.dirtyLength = (int)(-this.dirtyStart + this.position);
                  }
               }

            }
         } catch (IOException ex) {
            this.remotePosition = -1L;
            throw ex;
         }
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "jb.L(" + len + ',' + flags + ',' + off + ',' + (src != null?"{...}":"null") + ')');
      }
   }

   /**
    * Refreshes the Locations entry for slot 2047 first (idx -1), then for each slot in
    * SceneList.entityIndices up to count; null entries are skipped.
    */
   static final void updateAll(byte mode) {
      try {
         ++flushCount;

         for(int idx = -1; idx < ObjectDefinition.unusedIndex; ++idx) {
            int slot;
            // ~idx != 0 is false only at idx -1, which stands for slot 2047.
            if(~idx != 0) {
               slot = SceneList.entityIndices[idx];
            } else {
               slot = 2047;
            }

            Locations locs = PlayerList.players[slot];
            if(locs != null) {
               Archive.refresh(1, locs, 128);
            }
         }

         if(mode != 4) {
            runScript(null, 30, 85, 110, -37, null);
         }

      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "jb.K(" + mode + ')');
      }
   }

   final long getLength(byte mode) {
      try {
         if(mode < 51) {
            checkRegion(false);
         }

         ++getCount;
         // Not the store's current size: write grows fileLength before flushing, so bytes still in
         // the write buffer are counted.
         return this.fileLength;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "jb.E(" + mode + ')');
      }
   }

   /**
    * Moves only the logical position; the store is sought when read, write or fillReadBuffer next
    * finds remotePosition different. A negative position is ignored and the old one kept.
    */
   final void seek(byte mode, long pos) {
      try {
         ++unusedCount;
         if(pos < 0L) {
            return;
         }

         if(mode >= -87) {
            decay((byte)91, -108);
         }

         this.position = pos;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "jb.I(" + mode + ',' + pos + ')');
      }
   }

   /**
    * Starts at position 0 with empty buffers: dirtyStart and bufferStart are -1, so the first read
    * fills the cache and the first write opens a span. readSize and writeSize set the read cache
    * and write buffer sizes, and maxPosition starts at the store's length.
    */
   FileBuffer(FileStore file, int readSize, int writeSize) throws IOException {
      try {
         this.file = file;
         this.fileLength = file.length(32014);
         this.maxPosition = this.fileLength;
         this.position = 0L;
         this.writeBuffer = new byte[writeSize];
         this.readBuffer = new byte[readSize];
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "jb.<init>(" + (file != null?"{...}":"null") + ',' + readSize + ',' + writeSize + ')');
      }
   }

   static {
      // Builds the two StringNode keys through TextFactory.create, the 13-slot instances array and
      // the 100-slot cache.
      runesKey = TextFactory.create(-92, "runes");
      instances = new FileBuffer[13];
      resetCode = -1;
      textKey = TextFactory.create(62, " zuerst von Ihrer Freunde)2Liste(Q");
      cache = new StringNode[100];
   }

   /** Tile x (local) the move-camera packet moves the camera to. */
   static int cameraTargetX = 0;

   /** Interface shown over the game view while walking (wilderness level, minigame overlays), -1 for none. */
   static int walkableInterfaceId = -1;
}
