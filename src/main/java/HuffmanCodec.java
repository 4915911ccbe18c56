/**
 * Implements a bit-level prefix code over byte values, alongside static routines that share this
 * class's static fields. The constructor turns per-symbol code lengths into left-aligned codewords
 * and a flat decoding tree; encodeBytes packs those codewords most significant bit first and
 * decodeBytes walks the tree back to bytes, so both sides need the same length table. The static
 * methods combine four corner heights, walk a component array adding menu entries for what lies
 * under a point, parse and cache an instruction file, and read per-tile map records into static
 * arrays. clearCaches nulls the references the static initializer creates.
 */
final class HuffmanCodec {

	// Walks the code tree bit by bit, most significant bit of each input byte first.
	final int decodeBytes(int offset, int mode, byte[] output, int outLength, byte[] input, int inStart) {
	      // When client.flowFlag is 0, every rateScale test below takes the plain decoding path,
	      // and the do-while only ends through a break once the output range is full, or through
	      // an exception.
	      int rateScale = client.flowFlag;
	      try {
	         decodeCalls++;
	         // ~outLength == -1 holds exactly when outLength is 0; nothing is decoded and no input
	         // is consumed, so 0 is returned.
	         if(~outLength == -1) {
	            return 0;
	         } else {
	            // From here outLength is an exclusive end index into output, not a count: for
	            // offset 4 and outLength 3, symbols go to output[4..6] and decoding stops once
	            // offset reaches 7.
	            outLength += offset;
	            // idx is the current node in codeTree, starting at the root, index 0. It is reset
	            // to 0 after each emitted symbol but carries across input bytes, so a codeword may
	            // span a byte boundary.
	            int idx = 0;
	            // Any mode other than 1 clears the shared lastSprite field as a side effect;
	            // decoding itself is the same for either mode.
	            if(mode != 1) {
	               lastSprite = null;
	            }

	            int pos = inStart;

	            do {
	               // Each of the eight steps below reads one bit of b, from mask 128 (the sign
	               // bit, tested as b < 0) down to mask 1. A set bit jumps to the child index
	               // stored at codeTree[idx]; a clear bit moves to idx + 1, where the constructor
	               // placed the 0-child.
	               byte b = input[pos];
	               if(b < 0) {
	                  idx = this.codeTree[idx];
	                  if(rateScale != 0) {
	                     ++idx;
	                  }
	               } else {
	                  ++idx;
	               }

	               int value;
	               // A negative entry is a leaf holding ~symbol, so ~value restores the symbol: an
	               // entry of -66 yields 65. The end test follows each store, so decoding can stop
	               // partway through an input byte and its remaining bits are ignored.
	               if((value = this.codeTree[idx]) < 0) {
	                  output[offset++] = (byte)(~value);
	                  if(outLength <= offset) {
	                     break;
	                  }

	                  idx = 0;
	               }

	               if((b & 64) != 0) {
	                  idx = this.codeTree[idx];
	                  if(rateScale != 0) {
	                     ++idx;
	                  }
	               } else {
	                  ++idx;
	               }

	               if((value = this.codeTree[idx]) < 0) {
	                  output[offset++] = (byte)(~value);
	                  if(outLength <= offset) {
	                     break;
	                  }

	                  idx = 0;
	               }

	               // ~(b & 32) != -1 is (b & 32) != 0; the same complement form is used for masks
	               // 16 and 1, and ~x > -1 in the leaf tests means x < 0.
	               if(~(b & 32) != -1) {
	                  idx = this.codeTree[idx];
	                  if(rateScale != 0) {
	                     ++idx;
	                  }
	               } else {
	                  ++idx;
	               }

	               if(~(value = this.codeTree[idx]) > -1) {
	                  output[offset++] = (byte)(~value);
	                  // ~outLength >= ~offset is offset >= outLength, the same end test as in the
	                  // other steps.
	                  if(~outLength >= ~offset) {
	                     break;
	                  }

	                  idx = 0;
	               }

	               if(~(b & 16) != -1) {
	                  idx = this.codeTree[idx];
	                  if(rateScale != 0) {
	                     ++idx;
	                  }
	               } else {
	                  ++idx;
	               }

	               if((value = this.codeTree[idx]) < 0) {
	                  output[offset++] = (byte)(~value);
	                  if(offset >= outLength) {
	                     break;
	                  }

	                  idx = 0;
	               }

	               // The branches are swapped here: ~(b & 8) == -1 means the bit is clear, so with
	               // rateScale 0 a clear bit still moves to idx + 1 and a set bit still follows
	               // codeTree[idx].
	               if(~(b & 8) == -1) {
	                  ++idx;
	                  if(rateScale != 0) {
	                     idx = this.codeTree[idx];
	                  }
	               } else {
	                  idx = this.codeTree[idx];
	               }

	               if((value = this.codeTree[idx]) < 0) {
	                  output[offset++] = (byte)(~value);
	                  if(~outLength >= ~offset) {
	                     break;
	                  }

	                  idx = 0;
	               }

	               if((b & 4) != 0) {
	                  idx = this.codeTree[idx];
	                  if(rateScale != 0) {
	                     ++idx;
	                  }
	               } else {
	                  ++idx;
	               }

	               if(~(value = this.codeTree[idx]) > -1) {
	                  output[offset++] = (byte)(~value);
	                  if(outLength <= offset) {
	                     break;
	                  }

	                  idx = 0;
	               }

	               // Same swapped form as for mask 8: a clear bit 2 steps to idx + 1, a set one
	               // follows codeTree[idx].
	               if(~(2 & b) == -1) {
	                  ++idx;
	                  if(rateScale != 0) {
	                     idx = this.codeTree[idx];
	                  }
	               } else {
	                  idx = this.codeTree[idx];
	               }

	               if((value = this.codeTree[idx]) < 0) {
	                  output[offset++] = (byte)(~value);
	                  if(outLength <= offset) {
	                     break;
	                  }

	                  idx = 0;
	               }

	               if(~(1 & b) != -1) {
	                  idx = this.codeTree[idx];
	                  if(rateScale != 0) {
	                     ++idx;
	                  }
	               } else {
	                  ++idx;
	               }

	               if(~(value = this.codeTree[idx]) > -1) {
	                  output[offset++] = (byte)(~value);
	                  if(outLength <= offset) {
	                     break;
	                  }

	                  idx = 0;
	               }

	               // Reached only when no symbol inside this byte filled the output, so pos moves
	               // on to the next input byte.
	               ++pos;
	            } while(rateScale == 0);

	            // Returns how many input bytes were touched, including the one in which the last
	            // symbol ended: for inStart 10 and a final symbol ending inside input[12], pos is
	            // 12 and the result is 3.
	            return 1 + pos + -inStart;
	         }
	      } catch (RuntimeException runtimeexception) {
	         // Any runtime failure, such as reading past the end of input when it holds too few
	         // codewords, is rethrown through ErrorWrapper.wrapException with a text listing the
	         // scalar arguments; arrays appear only as {...} or null.
	         throw ErrorWrapper.wrapException(runtimeexception, "dd.A(" + offset + ',' + mode + ',' + (output != null?"{...}":"null") + ',' + outLength + ',' + (input != null?"{...}":"null") + ',' + inStart + ')');
	      }
	   }

	/**
	 * Splits x and y into a cell index (division by size) and an offset inside the cell, fetches
	 * four corner values from BaseSprite.interpolate, and combines them with
	 * MinimapState.interpolate, first along x for each of the two rows using fracX, then the two
	 * row results using fracY.
	 */
	static final int interpolateHeight(int x, int y, int scale, int size) {
	      try {
	         int gridX = x / size;
	         ++interpolateCalls;
	         int gridY = y / size;
	         // Precedence makes this x & (size - scale). With scale 1 and a power-of-two size it
	         // is x mod size for non-negative x: size 128 and x 300 give gridX 2 and fracX 44.
	         int fracX = x & size - scale;
	         // The corners are cells (gridX, gridY), (gridX + 1, gridY), (gridX, gridY + 1) and
	         // (gridX + 1, gridY + 1); the middle argument is 1 for two of them and scale for the
	         // other two.
	         int h00 = BaseSprite.interpolate(gridX, 1, gridY);
	         // (size - 1) & y is the offset of y inside its cell when size is a power of two;
	         // unlike fracX it does not depend on scale.
	         int fracY = size - 1 & y;
	         int h10 = BaseSprite.interpolate(1 + gridX, scale, gridY);
	         int h01 = BaseSprite.interpolate(gridX, scale, gridY + 1);
	         int h11 = BaseSprite.interpolate(1 + gridX, 1, 1 + gridY);
	         int top = MinimapState.interpolate(h10, fracX, 65536, size, h00);
	         int bottom = MinimapState.interpolate(h11, fracX, 65536, size, h01);
	         // The third argument here is 65535 + scale, which matches the 65536 of the two row
	         // calls only when scale is 1.
	         int height = MinimapState.interpolate(bottom, fracY, 65535 + scale, size, top);
	         return height;
	      } catch (RuntimeException runtimeexception) {
	         throw ErrorWrapper.wrapException(runtimeexception, "dd.F(" + x + ',' + y + ',' + scale + ',' + size + ')');
	      }
	   }

	/**
	 * Visits the elements of children whose groupId equals objectKey and adds menu entries through
	 * Drawing.drawMenuEntry for those under the point (clipLeft, clipBottom). Containers recurse
	 * into the same array and into their subModels with narrowed bounds and their own scroll, so
	 * the whole tree under one key is visited in array order.
	 */
	static final void renderSceneObjects(int clipLeft, int objectKey, int clipTop, int mode, NpcDefinition[] children, int clipBottom, int layerMode, int plane, int baseX, int baseY, int originX, int originY) {
	      int rateScale = client.flowFlag;
	      try {
	         ++renderCalls;
	         // The point (clipLeft, clipBottom) must lie in the half-open box [originX, plane) by
	         // [clipTop, originY); ~a <= ~b reads as a >= b. Outside it nothing is visited, which
	         // prunes whole subtrees during recursion: originX 10 and plane 110 accept clipLeft 10
	         // to 109.
	         if(~clipLeft <= ~originX && clipTop <= clipBottom && plane > clipLeft && originY > clipBottom) {
	            int idx = 0;
	            boolean hasChildren;
	            // A mode above -115 runs clearCaches(87) first, which nulls this class's static
	            // fields; the recursive calls below pass -125 and -126, so nested levels skip it.
	            if(mode > -115) {
	               clearCaches(87);
	               hasChildren = rateScale == 0;
	            } else {
	               hasChildren = true;
	            }

	            // hasChildren works as a phase flag: when true the loop checks idx against
	            // children.length and returns once all elements are done; when false it handles
	            // children[idx] and then advances idx.
	            while(true) {
	               if(hasChildren) {
	                  if(idx >= children.length) {
	                     return;
	                  }

	                  hasChildren = false;
	               } else {
	                  NpcDefinition entry = children[idx];
	                  entryCheck: {
	                     // With rateScale 0 an element is handled when it is non-null, belongs to
	                     // objectKey, and is either not isVisible, lacks hasAlpha, or
	                     // AnimationSet.isActive is set; other elements are passed over but idx
	                     // still advances.
	                     if(entry != null && (~objectKey == ~entry.groupId || rateScale != 0) && (!entry.isVisible || !entry.hasAlpha || AnimationSet.isActive)) {
	                        // entry.width and entry.bodyWidth act as offsets from the container's
	                        // origin, minus the container's scroll in baseX and baseY: originX
	                        // 100, width 20 and baseX 5 give drawX 115.
	                        int drawX = originX + entry.width - baseX;
	                        int drawY = entry.bodyWidth + (clipTop - baseY);
	                        // drawX - -entry.gridWidth is drawX + entry.gridWidth, and the same form
	                        // recurs below.
	                        if(entry.opcode == 8 && drawX <= clipLeft && drawY <= clipBottom && drawX - -entry.gridWidth > clipLeft && drawY + entry.gridHeight > clipBottom) {
	                           // Later matches overwrite hoverChild, so the last opcode-8 element
	                           // visited under the point wins.
	                           ErrorWrapper.hoverChild = idx;
	                        }

	                        // Same box test written with complements; an element with a
	                        // non-negative anchorY reports that value as hoverId, any other
	                        // reports its own index.
	                        if((~entry.anchorY <= -1 || entry.rotation != 0) && ~clipLeft <= ~drawX && drawY <= clipBottom && ~clipLeft > ~(drawX - -entry.gridWidth) && ~clipBottom > ~(drawY + entry.gridHeight)) {
	                           if(entry.anchorY >= 0) {
	                              HoverState.hoverId = entry.anchorY;
	                              if(rateScale != 0) {
	                                 HoverState.hoverId = idx;
	                              }
	                           } else {
	                              HoverState.hoverId = idx;
	                           }
	                        }

	                        // Opcode 0 elements are containers: their children are the elements
	                        // whose groupId equals this element's sizeBits, searched in the
	                        // current array and in subModels, with the box narrowed to this
	                        // element and its stance and pitch used as scroll.
	                        if(entry.opcode == 0) {
	                           // A container with hasAlpha is skipped entirely, its own menu
	                           // entries included, unless MapRenderer.matchesTarget accepts it or
	                           // AnimationSet.isActive is set.
	                           if(entry.hasAlpha && !MapRenderer.matchesTarget(layerMode, -4, idx) && !AnimationSet.isActive) {
	                              break entryCheck;
	                           }

	                           renderSceneObjects(clipLeft, entry.sizeBits, drawY, -125, children, clipBottom, layerMode, drawX - -entry.gridWidth, entry.stance, entry.pitch, drawX, entry.gridHeight + drawY);
	                           if(entry.subModels != null) {
	                              renderSceneObjects(clipLeft, entry.sizeBits, drawY, -126, entry.subModels, clipBottom, layerMode, entry.gridWidth + drawX, entry.stance, entry.pitch, drawX, drawY - -entry.gridHeight);
	                           }

	                           // PendingQueue.clampMovement runs only when colorIndex exceeds
	                           // gridHeight, for example 300 against 200.
	                           if(entry.colorIndex > entry.gridHeight) {
	                              PendingQueue.clampMovement(clipLeft, layerMode, entry.colorIndex, entry.gridHeight, entry, 113, drawY, clipBottom, drawX - -entry.gridWidth);
	                           }

	                           // With rateScale 0 a container that is not isVisible contributes
	                           // only its children; the typeCode and spell steps below are skipped
	                           // for it.
	                           if(!entry.isVisible && rateScale == 0) {
	                              break entryCheck;
	                           }
	                        }

	                        // Each typeCode case repeats the box test against the element's own
	                        // rectangle before adding one entry; the sixth drawMenuEntry argument
	                        // differs per case: 58 here, then 4, 31 or 36, 16, 2 and 51.
	                        if(entry.typeCode == 1 && ~clipLeft <= ~drawX && ~clipBottom <= ~drawY && drawX + entry.gridWidth > clipLeft && clipBottom < entry.gridHeight + drawY) {
	                           boolean hasAction = false;
	                           // With a nonzero size, FileCache.sendActionOption decides first;
	                           // the fallback entry is added only when it returns false or size is
	                           // 0.
	                           if(entry.size != 0) {
	                              hasAction = FileCache.sendActionOption((byte)-52, entry);
	                           }

	                           if(!hasAction) {
	                              ++DefinitionCache.hitCount;
	                              Drawing.drawMenuEntry(entry.sizeBits, 0, MapObject.defaultColor, entry.cursorIcon, 0, 58, -30801);
	                           }
	                        }

	                        // ~CameraState.spellSelected == -1 means spellSelected is 0; the label
	                        // joins MapFlags.examineLabel and backupSprite through Cache.concat.
	                        if(entry.typeCode == 2 && ~CameraState.spellSelected == -1 && clipLeft >= drawX && clipBottom >= drawY && ~(drawX + entry.gridWidth) < ~clipLeft && ~(entry.gridHeight + drawY) < ~clipBottom) {
	                           StringNode[] examine = new StringNode[]{MapFlags.examineLabel, entry.backupSprite};
	                           Drawing.drawMenuEntry(entry.sizeBits, 0, Cache.concat(examine, true), entry.headIcon, 0, 4, -30801);
	                           ++TileSettings.count;
	                        }

	                        if(entry.typeCode == 3 && ~clipLeft <= ~drawX && clipBottom >= drawY && clipLeft < entry.gridWidth + drawX && ~clipBottom > ~(entry.gridHeight + drawY)) {
	                           ++TextStrings.renderCount;
	                           int option;
	                           // With rateScale 0, layerMode 3 selects 31 and any other layerMode
	                           // selects 36.
	                           if(layerMode == 3) {
	                              option = rateScale == 0?31:36;
	                           } else {
	                              option = 36;
	                           }

	                           Drawing.drawMenuEntry(entry.sizeBits, 0, MapObject.defaultColor, Ticker.closeLabel, 0, option, -30801);
	                        }

	                        // ~typeCode == -5 is typeCode == 4.
	                        if(~entry.typeCode == -5 && ~drawX >= ~clipLeft && clipBottom >= drawY && clipLeft < entry.gridWidth + drawX && ~clipBottom > ~(entry.gridHeight + drawY)) {
	                           ++TileData.toggleCount;
	                           Drawing.drawMenuEntry(entry.sizeBits, 0, MapObject.defaultColor, entry.cursorIcon, 0, 16, -30801);
	                        }

	                        if(entry.typeCode == 5 && clipLeft >= drawX && ~drawY >= ~clipBottom && clipLeft < drawX - -entry.gridWidth && clipBottom < entry.gridHeight + drawY) {
	                           ++ByteReader.selectCount;
	                           Drawing.drawMenuEntry(entry.sizeBits, 0, MapObject.defaultColor, entry.cursorIcon, 0, 2, -30801);
	                        }

	                        if(entry.typeCode == 6 && Archive.continueState == -1 && ~clipLeft <= ~drawX && ~drawY >= ~clipBottom && clipLeft < entry.gridWidth + drawX && clipBottom < drawY - -entry.gridHeight) {
	                           Drawing.drawMenuEntry(entry.sizeBits, 0, MapObject.defaultColor, entry.cursorIcon, 0, 51, -30801);
	                           ++ByteReader.continueCount;
	                        }

	                        // Opcode 2 elements are slot grids; each slot under the point records
	                        // hover state and, when it holds an item, receives a set of item
	                        // options.
	                        if(entry.opcode == 2) {
	                           // Slots are 32 pixels plus padding, filled row by row, with
	                           // entry.gridWidth columns and entry.gridHeight rows. Example: padding 10
	                           // puts row 1, column 2 at drawX + 84, drawY + 42.
	                           int slotIndex = 0;
	                           int row = 0;
	                           // checkRow starts true, so the first pass only tests row against
	                           // gridHeight and a grid with gridHeight 0 visits no slots. The
	                           // inner loop ends a row when column reaches gridWidth, bumps row
	                           // and returns to that test.
	                           boolean checkRow = rateScale == 0;

	                           rows:
	                           while(true) {
	                              if(!checkRow) {
	                                 int column = 0;
	                                 boolean checkColumn = rateScale == 0;

	                                 while(true) {
	                                    if(checkColumn) {
	                                       // ~gridWidth >= ~column means column >= gridWidth, the
	                                       // end of the current row.
	                                       if(~entry.gridWidth >= ~column) {
	                                          ++row;
	                                          checkRow = true;
	                                          continue rows;
	                                       }

	                                       checkColumn = false;
	                                       continue;
	                                    }

	                                    int slotY = drawY + (entry.lightFlags + 32) * row;
	                                    int slotX = drawX + column * (entry.ambient + 32);
	                                    // Only the first 20 slots take per-slot shifts from
	                                    // lightLevels and animOffsets, so those arrays are read at
	                                    // indexes 0 to 19 only.
	                                    if(slotIndex < 20) {
	                                       slotX += entry.lightLevels[slotIndex];
	                                       slotY += entry.animOffsets[slotIndex];
	                                    }

	                                    slot: {
	                                       // The hit area is a fixed 32 by 32 square from the
	                                       // slot's corner, whatever the padding.
	                                       if(~clipLeft <= ~slotX && ~slotY >= ~clipBottom && 32 + slotX > clipLeft && 32 + slotY > clipBottom) {
	                                          // Hover state is recorded for any slot under the
	                                          // point, even an empty one; only positive tileIds
	                                          // values lead to an item lookup.
	                                          Archive.hoveredInterfaceId = entry.sizeBits;
	                                          FileCache.hoveredSlot = slotIndex;
	                                          if(entry.tileIds[slotIndex] > 0) {
	                                             // tileIds holds one more than the value passed to
	                                             // AnimationSet.get: a stored 996 looks up 995.
	                                             ModelDefinition item = AnimationSet.get(-1 + entry.tileIds[slotIndex], 1);
	                                             // ~Cursor.selectionMode == -2 is selectionMode 1. In
	                                             // that mode an isTransparent grid gets a single
	                                             // use-on entry for the slot, except on the slot that
	                                             // SceneRenderer.spareCounter and
	                                             // MinimapState.selectedIndex point at; either way
	                                             // the other options are not added.
	                                             if(~Cursor.selectionMode == -2 && entry.isTransparent) {
	                                                if(SceneRenderer.spareCounter == entry.sizeBits && slotIndex == MinimapState.selectedIndex) {
	                                                   break slot;
	                                                }

	                                                Drawing.drawMenuEntry(entry.sizeBits, slotIndex, Cache.concat(new StringNode[]{ObjectDefinition.pendingFont, Trajectory.colorTag, item.ownerSprite}, true), Buffer.useLabel, item.groupId, 3, -30801);
	                                                ++InputHandler.useItemCount;
	                                                if(rateScale == 0) {
	                                                   break slot;
	                                                }
	                                             }

	                                             // The normal option list is built unless
	                                             // spellSelected is 1 on an isTransparent grid; it
	                                             // ends with break slot, so the spell-on-item entry
	                                             // below is considered only in that case.
	                                             if(CameraState.spellSelected != 1 || !entry.isTransparent) {
	                                                ++PendingQueue.itemActionCount;
	                                                StringNode[] act = item.extraSprites;
	                                                // With Cache.altActions the item's action array is
	                                                // swapped for AnimationLoader.remapActions(act, 5)
	                                                // before any index is read.
	                                                if(Cache.altActions) {
	                                                   act = AnimationLoader.remapActions(act, 5);
	                                                }

	                                                int count;
	                                                if(entry.isTransparent) {
	                                                   // ~option <= -4 is option >= 3, so options 4 and 3
	                                                   // are visited, highest first; index 4 is read, so a
	                                                   // non-null act needs at least five elements.
	                                                   for(int option = 4; ~option <= -4; --option) {
	                                                      optionEntry: {
	                                                         // A missing option 4 falls back to
	                                                         // MapFlags.defaultAction with 43; a missing option 3
	                                                         // adds nothing.
	                                                         if(act == null || act[option] == null) {
	                                                            if(option != 4) {
	                                                               break optionEntry;
	                                                            }

	                                                            Drawing.drawMenuEntry(entry.sizeBits, slotIndex, Cache.concat(new StringNode[]{Config.itemNameColor, item.ownerSprite}, true), MapFlags.defaultAction, item.groupId, 43, -30801);
	                                                            ++Display.defaultOptionCount;
	                                                            if(rateScale == 0) {
	                                                               break optionEntry;
	                                                            }
	                                                         }

	                                                         ++TileOverlays.inventoryOptionCount;
	                                                         // The count variable holds the per-option argument,
	                                                         // not a tally: option 3 passes 35 and option 4
	                                                         // passes 43.
	                                                         if(~option == -4) {
	                                                            count = rateScale == 0?35:43;
	                                                         } else {
	                                                            count = 43;
	                                                         }

	                                                         Drawing.drawMenuEntry(entry.sizeBits, slotIndex, Cache.concat(new StringNode[]{Config.itemNameColor, item.ownerSprite}, true), act[option], item.groupId, count, -30801);
	                                                      }
	                                                   }
	                                                }

	                                                if(entry.isInteractive) {
	                                                   ++Camera.usableItemCount;
	                                                   Drawing.drawMenuEntry(entry.sizeBits, slotIndex, Cache.concat(new StringNode[]{Config.itemNameColor, item.ownerSprite}, true), Buffer.useLabel, item.groupId, 41, -30801);
	                                                }

	                                                if(entry.isTransparent && act != null) {
	                                                   // ~option <= -1 is option >= 0, so options 2, 1 and
	                                                   // 0 are visited and pass 8, 27 and 26.
	                                                   for(int option = 2; ~option <= -1; --option) {
	                                                      if(act[option] != null) {
	                                                         ++Layer.equipOptionCount;
	                                                         count = 0;
	                                                         if(option == 0) {
	                                                            count = 26;
	                                                         }

	                                                         if(~option == -2) {
	                                                            count = 27;
	                                                         }

	                                                         if(~option == -3) {
	                                                            count = 8;
	                                                         }

	                                                         Drawing.drawMenuEntry(entry.sizeBits, slotIndex, Cache.concat(new StringNode[]{Config.itemNameColor, item.ownerSprite}, true), act[option], item.groupId, count, -30801);
	                                                      }
	                                                   }
	                                                }

	                                                // Grid-level actions come from entry.iconArray, are
	                                                // remapped the same way, and are offered for options
	                                                // 4 down to 0 with 34, 11, 40, 15 and 24.
	                                                StringNode[] componentActions = entry.iconArray;
	                                                if(Cache.altActions) {
	                                                   componentActions = AnimationLoader.remapActions(componentActions, 5);
	                                                }

	                                                if(componentActions != null) {
	                                                   for(int option = 4; ~option <= -1; --option) {
	                                                      if(componentActions[option] != null) {
	                                                         ++MenuStats.actionCount;
	                                                         count = 0;
	                                                         if(~option == -1) {
	                                                            count = 24;
	                                                         }

	                                                         if(option == 1) {
	                                                            count = 15;
	                                                         }

	                                                         if(option == 2) {
	                                                            count = 40;
	                                                         }

	                                                         if(~option == -4) {
	                                                            count = 11;
	                                                         }

	                                                         if(~option == -5) {
	                                                            count = 34;
	                                                         }

	                                                         Drawing.drawMenuEntry(entry.sizeBits, slotIndex, Cache.concat(new StringNode[]{Config.itemNameColor, item.ownerSprite}, true), componentActions[option], item.groupId, count, -30801);
	                                                      }
	                                                   }
	                                                }

	                                                // The examine entry with 1006 comes after all other
	                                                // options for every item slot that reaches this
	                                                // path.
	                                                Drawing.drawMenuEntry(entry.sizeBits, slotIndex, Cache.concat(new StringNode[]{Config.itemNameColor, item.ownerSprite}, true), AnimationLoader.examineItemLabel, item.groupId, 1006, -30801);
	                                                if(rateScale == 0) {
	                                                   break slot;
	                                                }
	                                             }

	                                             // ~(targetFlags & 16) == -17 means bit 16 of
	                                             // targetFlags is set; only then is the spell-on-item
	                                             // entry with 47 added.
	                                             if(~(SpellState.targetFlags & 16) == -17) {
	                                                Drawing.drawMenuEntry(entry.sizeBits, slotIndex, Cache.concat(new StringNode[]{BaseSprite.selectedSpellName, Trajectory.colorTag, item.ownerSprite}, true), Scheduler.spellActionLabel, item.groupId, 47, -30801);
	                                                ++VertexNormal.spellOnItemCount;
	                                             }
	                                          }
	                                       }
	                                    }

	                                    // slotIndex advances for every slot, hit or not, so it
	                                    // always equals row * gridWidth + column: with gridWidth
	                                    // 4, row 2 column 1 is slot 9.
	                                    ++slotIndex;
	                                    ++column;
	                                    checkColumn = true;
	                                 }
	                              }

	                              // ~entry.gridHeight >= ~row is row >= entry.gridHeight, meaning all rows
	                              // are done.
	                              if(~entry.gridHeight >= ~row) {
	                                 break;
	                              }

	                              checkRow = false;
	                           }
	                        }

	                        spellCheck: {
	                           // When the element is a spellTarget, spellSelected is 1 and bit 32
	                           // of targetFlags is set, this block is skipped and the spell entry
	                           // below is tried; otherwise the element may offer its spriteArray
	                           // actions and the spell entry is skipped through break entryCheck.
	                           if(!entry.spellTarget || ~CameraState.spellSelected != -2 || (SpellState.targetFlags & 32) != 32) {
	                              if(entry.hasExtra && entry.spriteArray != null && CameraState.spellSelected == 0 && clipLeft >= drawX && drawY <= clipBottom && clipLeft < entry.gridWidth + drawX && clipBottom < entry.gridHeight + drawY) {
	                                 // Actions run from the last index down to 0, each non-null
	                                 // one added with 13 and its index plus one: spriteArray[2]
	                                 // passes 3.
	                                 int option = entry.spriteArray.length - 1;
	                                 boolean checkOption = rateScale == 0;

	                                 while(true) {
	                                    if(checkOption) {
	                                       if(~option > -1) {
	                                          if(rateScale != 0) {
	                                             break spellCheck;
	                                          }

	                                          break;
	                                       }

	                                       checkOption = false;
	                                    } else {
	                                       if(entry.spriteArray[option] != null) {
	                                          ++Cache.optionCount;
	                                          // A negative sizeBits is split: groupId goes first
	                                          // and the low 15 bits of sizeBits second, so -32763
	                                          // (0xFFFF8005) passes 5.
	                                          if(entry.sizeBits < 0) {
	                                             Drawing.drawMenuEntry(entry.groupId, 32767 & entry.sizeBits, entry.defaultSprite, entry.spriteArray[option], option + 1, 13, -30801);
	                                             if(rateScale != 0) {
	                                                Drawing.drawMenuEntry(entry.sizeBits, -1, entry.defaultSprite, entry.spriteArray[option], 1 + option, 13, -30801);
	                                             }
	                                          } else {
	                                             Drawing.drawMenuEntry(entry.sizeBits, -1, entry.defaultSprite, entry.spriteArray[option], 1 + option, 13, -30801);
	                                          }
	                                       }

	                                       --option;
	                                       checkOption = true;
	                                    }
	                                 }
	                              }

	                              break entryCheck;
	                           }
	                        }

	                        if(drawX <= clipLeft && ~drawY >= ~clipBottom && ~clipLeft > ~(entry.gridWidth + drawX) && ~(drawY - -entry.gridHeight) < ~clipBottom) {
	                           // The same sizeBits split picks the first two arguments of the
	                           // spell entry, which passes 20.
	                           if(entry.sizeBits >= 0) {
	                              Drawing.drawMenuEntry(entry.sizeBits, -1, Cache.concat(new StringNode[]{BaseSprite.selectedSpellName, Flag.separatorLabel, entry.defaultSprite}, true), Scheduler.spellActionLabel, 0, 20, -30801);
	                              if(rateScale != 0) {
	                                 Drawing.drawMenuEntry(entry.groupId, entry.sizeBits & 32767, Cache.concat(new StringNode[]{BaseSprite.selectedSpellName, Flag.separatorLabel, entry.defaultSprite}, true), Scheduler.spellActionLabel, 0, 20, -30801);
	                              }
	                           } else {
	                              Drawing.drawMenuEntry(entry.groupId, entry.sizeBits & 32767, Cache.concat(new StringNode[]{BaseSprite.selectedSpellName, Flag.separatorLabel, entry.defaultSprite}, true), Scheduler.spellActionLabel, 0, 20, -30801);
	                           }

	                           ++WidgetStats.spellCount;
	                        }
	                     }
	                  }

	                  // idx advances whether or not the element was handled, and every break
	                  // entryCheck lands just above, so each skip path still moves on to the next
	                  // element.
	                  ++idx;
	                  hasChildren = true;
	               }
	            }
	         }
	      } catch (RuntimeException runtimeexception) {
	         throw ErrorWrapper.wrapException(runtimeexception, "dd.C(" + clipLeft + ',' + objectKey + ',' + clipTop + ',' + mode + ',' + (children != null?"{...}":"null") + ',' + clipBottom + ',' + layerMode + ',' + plane + ',' + baseX + ',' + baseY + ',' + originX + ',' + originY + ')');
	      }
	   }

	/**
	 * Besides nulling the fields, a nonzero argument runs readTileData with fixed arguments
	 * between clearing lastSprite and clearing the labels; code reading these fields afterwards
	 * meets null until they are assigned again.
	 */
	public static void clearCaches(int dummy) {
	      try {
	    	  tileFlags = null;
	    	  lastSprite = null;
	    	  if (dummy != 0) {
	    		  readTileData((byte)-84, null, 49, -98, 104, 5, -23, -92);
	    	  }
	    	  acceptTradeLabel = null;
	    	  defaultLabel = null;
	    	  chunkCache = null;
	    	  slotArray = null;
	    	  worldJoinPrompt = null;
	    	  pendingList = null;
	    	  enterNamePrompt = null;
	      } catch (RuntimeException runtimeexception) {
	         throw ErrorWrapper.wrapException(runtimeexception, "dd.G(" + dummy + ')');
	      }
	   }

	/**
	 * Returns the instruction record for id, from Drawing.scriptCache when present, otherwise by
	 * parsing the bytes from InputHandler.loginState.getFile and caching the result; a missing
	 * file gives null and nothing is cached.
	 */
	static final Display loadFloorDef(int id, int dummy) {
		   int bShowFloorDetails = client.flowFlag;
		   try {
		      // The cache is checked first, so repeated calls for one id return the same Display
		      // object.
		      Display kitSettings = (Display)Drawing.scriptCache.findRecord((long)id, (byte)-117);
		      ++floorLoadCalls;
		      // Any dummy other than 14187 first calls renderSceneObjects with fixed arguments;
		      // there clipTop 26 exceeds clipBottom -101, so that call fails its bounds test and
		      // only increments renderCalls.
		      if(dummy != 14187) {
		         renderSceneObjects(83, -26, 26, -109, null, -101, 7, -119, 40, -93, -126, 54);
		      }

		      if(kitSettings != null) {
		         return kitSettings;
		      } else {
		         byte[] data = InputHandler.loginState.getFile((byte)-126, id, 0);
		         if(data == null) {
		            return null;
		         } else {
		            kitSettings = new Display();
		            ByteReader reader = new ByteReader(data);
		            // the trailer holds the instruction count followed by four counts
		            reader.position = -12 + reader.buffer.length;
		            // The three arrays are sized by this count, so a body with more instructions
		            // than stated overruns them and fails, while fewer leave trailing slots at 0
		            // or null.
		            int size = reader.readIntMixed(false);
		            int index = 0;
		            kitSettings.intLocalCount = reader.readUnsignedShortBig((byte)18);
		            kitSettings.stringLocalCount = reader.readUnsignedShortBig((byte)-124);
		            kitSettings.intArgCount = reader.readUnsignedShortBig((byte)51);
		            kitSettings.stringArgCount = reader.readUnsignedShortBig((byte)-116);
		            kitSettings.opcodes = new int[size];
		            kitSettings.stringOperands = new StringNode[size];
		            // Parsing restarts at the front and stops where the trailer begins, at
		            // buffer.length - 12.
		            reader.position = 0;
		            kitSettings.intOperands = new int[size];
		            boolean checkEnd = bShowFloorDetails == 0;

		            while(true) {
		               if(checkEnd) {
		                  // ~(length - 12) >= ~position is position >= length - 12. The record is
		                  // stored with first argument dummy - 14137, which is 50 for the expected
		                  // dummy 14187.
		                  if(~(reader.buffer.length - 12) >= ~reader.position) {
		                     Drawing.scriptCache.putRecord(-14137 + dummy, kitSettings, id);
		                     return kitSettings;
		                  }

		                  checkEnd = false;
		                  continue;
		               }

		               int opcode = reader.readUnsignedShortBig((byte)30);
		               operand: {
		                  // Opcode 3 takes a string operand and leaves intOperands[index] at 0;
		                  // every other opcode leaves stringOperands[index] null.
		                  if(opcode == 3) {
		                     kitSettings.stringOperands[index] = reader.readString(1);
		                     if(bShowFloorDetails == 0) {
		                        break operand;
		                     }
		                  }

		                  // ~opcode <= -101 is opcode >= 100 and ~opcode == -40 is opcode 39;
		                  // those, 21 and 38 carry one unsigned byte, and other opcodes a value
		                  // from readIntMixed. The byte read passes dummy - 15212, which is -1025
		                  // for dummy 14187, the value readTileData uses.
		                  if(~opcode <= -101 || opcode == 21 || opcode == 38 || ~opcode == -40) {
		                     kitSettings.intOperands[index] = reader.readUnsignedByte(-15212 + dummy);
		                     if(bShowFloorDetails != 0) {
		                        kitSettings.intOperands[index] = reader.readIntMixed(false);
		                     }
		                  } else {
		                     kitSettings.intOperands[index] = reader.readIntMixed(false);
		                  }
		               }

		               // Opcode and operand share one index, which advances once per instruction.
		               kitSettings.opcodes[index++] = opcode;
		               checkEnd = true;
		            }
		         }
		      }
		   } catch (RuntimeException runtimeexception) {
		      throw ErrorWrapper.wrapException(runtimeexception, "dd.E(" + id + ',' + dummy + ')');
		   }
		}

	/**
	 * Reads one tile's records: inside the 104 by 104 area they set height, overlay, flag and
	 * underlay values for the given level; outside it the same records are consumed without
	 * storing, so the reader stays aligned for the next tile.
	 */
	static final void readTileData(byte bShowTileDetails, ByteReader reader, int yOffset, int plane, int level, int x, int y, int offset) {
		   int bShowHeightmap = client.flowFlag;
		   try {
		      ++tileReadCalls;
		      // Any bShowTileDetails above -126 clears the shared lastSprite field.
		      if(bShowTileDetails > -126) {
		         lastSprite = null;
		      }

		      // ~x <= -1 and ~x > -105 mean 0 <= x < 104; the same bounds apply to y.
		      if(~x <= -1 && ~x > -105 && ~y <= -1 && ~y > -105) {
		         // Reset first, so a tile whose records set no flag ends with 0.
		         SceneFlags.tileFlags[level][x][y] = 0;

		         while(true) {
		            int opcode = reader.readUnsignedByte(-1025);
		            // Opcode 0 ends the tile with a derived height. Heights are stored as
		            // negatives: above level 0 a tile sits 240 lower than the one beneath, so -480
		            // on level 1 becomes -720 on level 2.
		            if(opcode == 0) {
		               if(~level != -1) {
		                  TileHeights.values[level][x][y] = TileHeights.values[-1 + level][x][y] - 240;
		                  return;
		               }

		               // On level 0 the height comes from NoiseGenerator.calculate with x + offset
		               // + 932731 and y + yOffset + 556238, scaled by -8.
		               TileHeights.values[0][x][y] = 8 * -NoiseGenerator.calculate(-(-x - offset) + 932731, true, y + 556238 + yOffset);
		               return;
		            }

		            if(opcode == 1) {
		               // Opcode 1 gives an explicit height byte, with 1 treated as 0, scaled by -8
		               // and added to the level below; byte 30 on level 0 gives -240.
		               int baseHeight = reader.readUnsignedByte(-1025);
		               if(baseHeight == 1) {
		                  baseHeight = 0;
		               }

		               if(level != 0) {
		                  TileHeights.values[level][x][y] = TileHeights.values[level - 1][x][y] + -(baseHeight * 8);
		                  return;
		               }

		               TileHeights.values[0][x][y] = 8 * -baseHeight;
		               return;
		            }

		            // ~opcode >= -50 is opcode <= 49: these carry an overlay byte, store (opcode -
		            // 2) / 4 in this class's own tileFlags (not SceneFlags.tileFlags) and pass
		            // plane + opcode - 2 with 3 to MapLoader.bitAnd; opcode 10 stores 2.
		            if(~opcode >= -50) {
		               Buffer.overlayTypes[level][x][y] = reader.readByte((byte)-108);
		               tileFlags[level][x][y] = (byte)((-2 + opcode)/4);
		               TileOverlays.overlayIds[level][x][y] = (byte)MapLoader.bitAnd(3, plane + (-2 + opcode));
		               if(bShowHeightmap == 0) {
		                  continue;
		               }
		            }

		            // Opcodes 50 to 81 set SceneFlags.tileFlags to opcode - 49, so 50 gives 1.
		            if(opcode <= 81) {
		               SceneFlags.tileFlags[level][x][y] = (byte)(-49 + opcode);
		               if(bShowHeightmap == 0) {
		                  continue;
		               }
		            }

		            // Opcodes above 81 store opcode - 81 as the underlay and reading continues; 90
		            // gives 9, and the byte cast wraps larger results, so 255 stores -82.
		            RegionData.tileUnderlays[level][x][y] = (byte)(-81 + opcode);
		            if(bShowHeightmap != 0) {
		               break;
		            }
		         }
		      }

		      // skip the tile's data
		      while(true) {
		         // Mirrors the layout above: 0 ends the tile, 1 ends it after one height byte, 2
		         // to 49 carry one overlay byte, and higher opcodes have no payload.
		         int opcode = reader.readUnsignedByte(-1025);
		         if(~opcode == -1) {
		            return;
		         }

		         if(~opcode == -2) {
		            reader.readUnsignedByte(-1025);
		            return;
		         }

		         if(~opcode >= -50) {
		            reader.readUnsignedByte(-1025);
		            if(bShowHeightmap != 0) {
		               return;
		            }
		         }
		      }
		   } catch (RuntimeException runtimeexception) {
		      throw ErrorWrapper.wrapException(runtimeexception, "dd.D(" + bShowTileDetails + ',' + (reader != null?"{...}":"null") + ',' + yOffset + ',' + plane + ',' + level + ',' + x + ',' + y + ',' + offset + ')');
		   }
		}

	static int spareCount = 0;
	/**
	 * Code length in bits per byte value; 0 means the symbol has no codeword and encodeBytes
	 * throws on it.
	 */
	private byte[] codeLengths;
	/**
	 * Codeword per symbol, left-aligned: its first bit is bit 31 and all bits below its length are
	 * zero.
	 */
	private int[] codewords;
	/**
	 * Flat decoding tree: at inner node idx the 0-branch is idx + 1 and the 1-branch is the index
	 * stored at codeTree[idx]; a negative entry is a leaf holding ~symbol. It starts with 8 slots
	 * and doubles during construction as needed.
	 */
	private int[] codeTree;
	static StringNode defaultLabel;
	static int tileReadCalls;
	static int secondarySpareCount = 0;
	static int idleCount;
	static int queueCount;
	static int frameTick;
	/**
	 * decodeCalls, encodeCalls, renderCalls, floorLoadCalls, interpolateCalls and tileReadCalls
	 * are each bumped once per call of their method, recursive calls included.
	 */
	static int encodeCalls;
	static int decodeCalls;
	static int renderCalls;
	static int floorLoadCalls;
	static int interpolateCalls;
	private static StringNode acceptTradeLabel;
	static int[] slotArray;
	static StringNode enterNamePrompt;
	static ByteReader[] chunkCache;
	static int[] pendingList;
	/**
	 * decodeBytes, clearCaches and readTileData each set this to null under their own conditions.
	 */
	static Archive lastSprite;
	static StringNode worldJoinPrompt;
	/**
	 * Holds the (opcode - 2) / 4 values written by readTileData per level, x and y; null after
	 * clearCaches.
	 */
	static byte[][][] tileFlags;

	/**
	 * Appends the codewords of input[inStart .. inStart + inLength) to output starting at byte
	 * offset, and returns the bytes used, counting a final partly filled byte. Only mode 1
	 * encodes; any other mode returns -78 and writes nothing.
	 */
	final int encodeBytes(int offset, int inLength, byte[] output, byte[] input, int inStart, int mode) {
	      try {
	         inLength += inStart;
	         // Java masks int shift counts to their low five bits, so this shift is by 3 and bits
	         // is the output position in bits: offset 5 starts at bit 40. The later shifts by
	         // 424084099, 1363716067 and -132056701 are also by 3, and the one by 2041756799 is by
	         // 31.
	         int bits = offset << -1461110077;
	         // last keeps the value written to the newest output byte, so a codeword starting
	         // mid-byte can be merged with the bits already there.
	         int last = 0;
	         encodeCalls++;
	         if(mode != 1) {
	            return -78;
	         } else {
	            // Loop over the input
	            for(; ~inStart > ~inLength; ++inStart) {
	               int symbol = input[inStart] & 255;
	               int code = this.codewords[symbol];
	               byte length = this.codeLengths[symbol];
	               // Encoding stops with an exception on a symbol without codeword; output may
	               // already hold the earlier codewords.
	               if(length == 0) {
	                  throw new RuntimeException("No codeword for data value " + symbol);
	               }

	               // outPos is the byte holding the next free bit and bitOff the bit inside it,
	               // counted from the most significant end: bits 13 gives byte 1, bitOff 5.
	               int outPos = bits >> 424084099;
	               int bitOff = 7 & bits;
	               // -bitOff >> 31 is -1 when bitOff > 0 and 0 when it is 0, so a partly filled
	               // byte keeps its earlier bits while a fresh byte starts clean.
	               int mask = last & -bitOff >> 2041756799;
	               bits += length;
	               // outEnd is the last byte the codeword touches: with bitOff 5 and length 6, (6
	               // + 5 - 1) >> 3 is 1, so bytes 1 and 2 are written.
	               int outEnd = outPos + (length + bitOff - 1 >> 1363716067);
	               // The codeword is left-aligned in 32 bits, so shifting right by bitOff + 24
	               // drops its top bits just after the bitOff bits already used; each later byte
	               // shifts 8 less.
	               bitOff += 24;
	               output[outPos] = (byte)(last = IntHashMap.combineFlags(mask, code >>> bitOff));
	               if(outPos < outEnd) {
	                  bitOff -= 8;
	                  ++outPos;
	                  output[outPos] = (byte)(last = code >>> bitOff);
	                  if(outEnd > outPos) {
	                     bitOff -= 8;
	                     ++outPos;
	                     output[outPos] = (byte)(last = code >>> bitOff);
	                     if(outEnd > outPos) {
	                        ++outPos;
	                        bitOff -= 8;
	                        output[outPos] = (byte)(last = code >>> bitOff);
	                        if(outPos < outEnd) {
	                           ++outPos;
	                           bitOff -= 8;
	                           // bitOff is now the starting offset minus 8, so -bitOff shifts left
	                           // by 8 minus that offset; start offset 5 with length 28 spans five
	                           // bytes, and this fifth byte receives the codeword's last bit at
	                           // its top via code << 3.
	                           output[outPos] = (byte)(last = code << -bitOff);
	                        }
	                     }
	                  }
	               }
	            }

	            // (7 + bits) >> 3 rounds the end up to whole bytes and subtracting offset counts
	            // only bytes from this call: offset 2 plus 13 code bits gives (16 + 13 + 7) >> 3 -
	            // 2 = 2.
	            return -offset + (7 + bits >> -132056701);
	         }
	      } catch (RuntimeException runtimeexception) {
	         throw ErrorWrapper.wrapException(runtimeexception, "dd.B(" + offset + ',' + inLength + ',' + (output != null?"{...}":"null") + ',' + (input != null?"{...}":"null") + ',' + inStart + ',' + mode + ')');
	      }
	   }

	// Derives the codeword of each symbol from its code length and builds the decoding tree.
	HuffmanCodec(byte[] codeLengths) {
	      int rateScale = client.flowFlag;
	      try {
	         int length = codeLengths.length;
	         this.codeLengths = codeLengths;
	         this.codewords = new int[length];
	         this.codeTree = new int[8];
	         // values[n] holds the next unused left-aligned codeword of length n, starting at 0
	         // for every length.
	         int[] values = new int[33];
	         // bitCount is one past the highest tree index used so far; a newly needed 1-branch
	         // child is placed there.
	         int bitCount = 0;
	         int i = 0;
	         boolean checkIndex = rateScale == 0;

	         while(true) {
	            if(checkIndex) {
	               if(i >= length) {
	                  return;
	               }

	               checkIndex = false;
	            } else {
	               byte b = codeLengths[i];
	               if(b != 0) {
	                  // Codes go out in symbol order: each symbol takes the next code for its
	                  // length, then values is updated so later symbols cannot reuse it or
	                  // anything beginning with it. Lengths {1, 2, 2} give symbol 0 the code 0,
	                  // symbol 1 the code 10 and symbol 2 the code 11.
	                  int code = values[b];
	                  this.codewords[i] = code;
	                  // mask is the last bit of a b-bit code, such as 1 << 30 for b 2.
	                  int mask = 1 << 32 + -b;
	                  int nextCode;
	                  findNext: {
	                     // If that last bit is already set, the next b-bit code is whatever values
	                     // holds for length b - 1, as for symbol 2 in the example, where values[1]
	                     // had been set back to 0.
	                     if((code & mask) != 0) {
	                        nextCode = values[-1 + b];
	                        if(rateScale == 0) {
	                           break findNext;
	                        }
	                     }

	                     // Otherwise each shorter length k whose next code equals code is updated,
	                     // from b - 1 down to 1, stopping at the first that differs. If that code
	                     // already has bit k set, values[k] takes values[k - 1] and the walk ends,
	                     // as symbol 1 of the example moves values[1] from 1 to 0; else it stores
	                     // IntHashMap.combineFlags(bitMask, temp) and continues.
	                     int k = b - 1;
	                     boolean checkK = rateScale == 0;

	                     while(true) {
	                        if(checkK) {
	                           if(~k <= -2) {
	                              checkK = false;
	                              continue;
	                           }
	                        } else {
	                           int temp = values[k];
	                           if(~code == ~temp || rateScale != 0) {
	                              int bitMask = 1 << -k + 32;
	                              if(~(bitMask & temp) != -1) {
	                                 values[k] = values[-1 + k];
	                                 if(rateScale == 0) {
	                                    break;
	                                 }
	                              }

	                              values[k] = IntHashMap.combineFlags(bitMask, temp);
	                              --k;
	                              checkK = true;
	                              continue;
	                           }
	                        }

	                        break;
	                     }

	                     // By default the next code sets the code's own last bit: code 0 of length
	                     // 1 becomes 1, that is 0x80000000 left-aligned.
	                     nextCode = mask | code;
	                  }

	                  values[b] = nextCode;
	                  // Longer lengths whose next code still equals the code just taken move to
	                  // nextCode, so symbol 0 of the example pushes every longer length from 0 to
	                  // 0x80000000.
	                  int k = 1 + b;
	                  boolean checkK = rateScale == 0;

	                  while(true) {
	                     if(checkK) {
	                        if(k > 32) {
	                           int idx = 0;

	                           // The leaf is placed by following the code from its top bit: a 0
	                           // moves to idx + 1, a 1 follows codeTree[idx], creating that child
	                           // at bitCount while the slot is still 0. A 0 slot can mean no child
	                           // because the first symbol's code is all zeros, so the root is
	                           // never assigned as a child.
	                           for(int bit = 0; bit < b; ++bit) {
	                              int bitMask = Integer.MIN_VALUE >>> bit;
	                              branch: {
	                                 if((bitMask & code) == 0) {
	                                    ++idx;
	                                    if(rateScale == 0) {
	                                       break branch;
	                                    }
	                                 }

	                                 if(~codeTree[idx] == -1) {
	                                    codeTree[idx] = bitCount;
	                                 }

	                                 idx = codeTree[idx];
	                              }

	                              // Doubling once suffices: idx is at most bitCount, which never
	                              // exceeds the old length; copied nodes keep their indexes and
	                              // new slots start at 0.
	                              if(codeTree.length <= idx) {
	                                 int[] newTree = new int[codeTree.length * 2];

	                                 for(int j = 0; j < codeTree.length; ++j) {
	                                    newTree[j] = codeTree[j];
	                                 }

	                                 codeTree = newTree;
	                              }

	                              int nextMask = bitMask >>> 1;
	                           }

	                           // The leaf may be the highest index so far, so bitCount moves past
	                           // it before it is written.
	                           if(idx >= bitCount) {
	                              bitCount = 1 + idx;
	                           }

	                           // ~i is negative for every symbol index, which is how decodeBytes
	                           // tells leaves from inner nodes; for lengths {1, 2, 2} the tree
	                           // ends as 2, -1, 4, -2, -3.
	                           codeTree[idx] = ~i;
	                           break;
	                        }

	                        checkK = false;
	                     } else {
	                        if(~values[k] == ~code) {
	                           values[k] = nextCode;
	                        }

	                        ++k;
	                        checkK = true;
	                     }
	                  }
	               }

	               ++i;
	               checkIndex = true;
	            }
	         }
	      } catch (RuntimeException runtimeexception) {
	         throw ErrorWrapper.wrapException(runtimeexception, "dd.<init>(" + (codeLengths != null?"{...}":"null") + ')');
	      }
	   }

	static {
		      // defaultLabel refers to the same object as acceptTradeLabel; these labels and the
		      // arrays allocated here (4000 ints, 50 ints, 2048 reader slots) are all set to null
		      // again by clearCaches.
		      acceptTradeLabel = TextFactory.create(80, "Accept trade");
		      defaultLabel = acceptTradeLabel;
		      slotArray = new int[4000];
		      enterNamePrompt = TextFactory.create(-53, "Name eingeben:");
		      frameTick = 0;
		      worldJoinPrompt = TextFactory.create(114, "sich mit einer anderen Welt zu verbinden)3");
		      pendingList = new int[50];
		      chunkCache = new ByteReader[2048];
	}

	static int castCount;

	/**
	 * First value (valueA) of the last menu action run.
	 */
	static int lastValue;

	/**
	 * Cycle of each of the 5 camera shake axes.
	 */
	static int[] shakeCycle = new int[5];
}
