/**
 * Decodes one location definition from an opcode stream and turns it into models for a requested
 * type and orientation. decodeOpcodes fills the fields, and computeFlags then resolves the values
 * still at -1. buildBaseModel loads model ids from Archives.modelArchive and mirrors, rotates,
 * recolours, scales, translates and lights them. getModel and getRotatedModel cache those results
 * by id, type and orientation and can fit the vertices to tile corner heights. isAvailable and
 * areModelsReady report whether model files are loaded, while getVariant and hasChildren follow
 * the childIds list chosen by a varp or varbit. Static helpers flatten terrain tiles, build and
 * draw a 256-colour flame palette over two panels, and null the shared texts; each method except
 * the constructor rethrows runtime failures through ErrorWrapper with its arguments, and the
 * behaviour described here is the one with client.flowFlag at 0.
 */
final class LocDefinition extends Buffer {

   /**
    * Shared flag map; clearCaches sets it to null, and no other code in this class assigns it.
    */
   static FlagMap mapFlags;
   /**
    * Display name from opcode 2; it starts as whatever nullText holds when the definition is
    * constructed.
    */
   StringNode name;
   /**
    * Set by opcode 73, and also by getModel whenever its check argument is not -61; after
    * construction nothing here sets it back to false.
    */
   boolean needsRebuild;
   /**
    * Signed byte from opcode 29; buildBaseModel adds 64 to it for the first lighting argument, so
    * the default 0 gives 64.
    */
   private int offsetY;
   /**
    * Starts true and opcode 64 clears it, but computeFlags sets it true again for any check other
    * than -10901.
    */
   boolean solid;
   /**
    * Value from opcode 70, read with readShortOffset; it is the first translate offset, and any
    * non-zero value makes buildBaseModel translate the model.
    */
   private int shadowColor;
   static int isAvailableCalls;
   /**
    * Byte from opcode 15; stays 1 when that opcode is absent.
    */
   int scale = 1;
   /**
    * Unsigned short from opcode 60, -1 by default; decodeOpcodes overwrites it with -77 when its
    * check is 54 or less.
    */
   int morphIndex;
   /**
    * Upper random sound delay from opcode 79, read right after randomSoundMinDelay.
    */
   int randomSoundMaxDelay;
   static int flagCalls;
   /**
    * Set by opcode 62; it is XORed with orientation above 3 to pick the mirrored model, so a
    * flipped definition at orientation 5 gets the unmirrored one.
    */
   private boolean flipped;
   /**
    * Sound ids from opcode 79; any non-null array, even an empty one, makes hasChildren count this
    * definition as having sound.
    */
   int[] randomSoundIds;
   /**
    * Built in the static block, where activeText is pointed at the same object; clearCaches nulls
    * both.
    */
   private static StringNode messageText;
   /**
    * Opcode 22; getRotatedModel then builds with shading off and wraps the cached model in a new
    * Model that carries this flag.
    */
   private boolean flatShaded;
   static int rotatedCalls;

   /**
    * Builds one lit model for type and orientation. Without vertexMarks only type 10 can be built,
    * and every listed id goes into it; with marks, the id whose mark equals type is used. The
    * result is not cached here: getModel and getRotatedModel cache it under their own keys, and a
    * null return means the type is absent or a model file is not loaded yet.
    */
   private final Model buildBaseModel(int type, int orientation, byte check, boolean shade, boolean group) {
      int flowFlag = client.flowFlag;

      try {
         ++modelCalls;
         Model model = null;
         if(this.vertexMarks == null) {
            // ~type != -11 is type != 10, so any other type returns null when there are no marks.
            if(~type != -11) {
               return null;
            }

            if(this.vertexIds == null) {
               return null;
            }

            // Orientations 4 to 7 ask for the mirrored form, and flipped inverts that choice.
            boolean mirrored = this.flipped ^ orientation > 3;
            int length = this.vertexIds.length;

            for(int index = 0; length > index; ++index) {
               int modelId = this.vertexIds[index];
               // mirrored models are cached under id + 65536
               if(mirrored) {
                  modelId += 65536;
               }

               model = (Model)LocCache.baseModels.findRecord((long)modelId, (byte)-55);
               // On a cache miss the model is loaded with the 65536 bit masked off, mirrored along
               // Z when needed, and stored so that later calls skip the load.
               if(model == null) {
                  model = Model.load(Archives.modelArchive, 0xffff & modelId, 0);
                  // A failed load makes the whole build return null, and the callers then return
                  // null without caching anything.
                  if(model == null) {
                     return null;
                  }

                  if(mirrored) {
                     model.mirrorZ();
                  }

                  LocCache.baseModels.putRecord(50, model, modelId);
               }

               // With several ids, each part goes into the shared ModelAssembly.parts array and
               // the constructor below merges the first length entries; a single id is used
               // directly.
               if(length > 1) {
                  ModelAssembly.parts[index] = model;
               }
            }

            // ~length < -2 is length > 1.
            if(~length < -2) {
               model = new Model(ModelAssembly.parts, length);
            }
         } else {
            // Scans vertexMarks for an entry equal to type. Example: marks {10, 22} and type 22
            // give match 1; with repeated marks the first one is kept while client.flowFlag is 0.
            int match = -1;
            int index = 0;
            int step;
            // With step at 1 the loop tests its bound before the first body run. With
            // client.flowFlag non-zero the body runs once before any test. The other step loops
            // here work the same way.
            if(flowFlag != 0) {
               step = 0;
            } else {
               step = 1;
            }

            while(true) {
               if(step == 0) {
                  if(this.vertexMarks[index] == type) {
                     match = index;
                     if(flowFlag == 0) {
                        break;
                     }
                  }

                  ++index;
                  step = 1;
                  continue;
               }

               // ~index <= ~length is index >= length, which ends the scan.
               if(~index <= ~this.vertexMarks.length) {
                  break;
               }

               step = 0;
            }

            // No mark equal to type means this definition has no model of that type.
            if(match == -1) {
               return null;
            }

            int modelId = this.vertexIds[match];
            boolean mirrored = orientation > 3 ^ this.flipped;
            if(mirrored) {
               modelId += 65536;
            }

            model = (Model)LocCache.baseModels.findRecord((long)modelId, (byte)-99);
            if(model == null) {
               model = Model.load(Archives.modelArchive, 0xffff & modelId, 0);
               if(model == null) {
                  return null;
               }

               if(mirrored) {
                  model.mirrorZ();
               }

               LocCache.baseModels.putRecord(50, model, modelId);
            }
         }

         // Both callers pass 103. Any other value calls getVariant(false) and drops the result,
         // and that call needs childIds to be set.
         if(check != 103) {
            this.getVariant(false);
         }

         int scaled;
         // scaled stays 0 only when all three scale factors are at their default of 128; ~sizeX ==
         // -129 is sizeX == 128.
         if(this.colorScale == 128 && this.lightScale == 128 && ~this.sizeX == -129) {
            scaled = 0;
            if(flowFlag != 0) {
               scaled = 1;
            }
         } else {
            scaled = 1;
         }

         int translated;
         // translated stays 0 only when all three offsets are 0.
         if(this.shadowColor == 0 && ~this.sizeY == -1 && ~this.offsetZ == -1) {
            translated = 0;
            if(flowFlag != 0) {
               translated = 1;
            }
         } else {
            translated = 1;
         }

         // The second argument is true only for orientation 0 with no scale and no translation,
         // the one case in which no rotation, scale or translation follows; the third is true when
         // there is no recolouring.
         Model result = new Model(model, ~orientation == -1 && scaled == 0 && translated == 0, this.colorTable == null, true);
         // Only the low two bits choose the rotation, because bit 2 already chose mirroring. 1
         // turns 90, 2 turns 180 and 3 turns the other way. Example: orientation 6 is mirrored and
         // turned 180, and orientations 0 and 4 are not rotated.
         orientation &= 3;
         rotate: {
            if(orientation == 1) {
               result.rotateY90();
               if(flowFlag == 0) {
                  break rotate;
               }
            }

            if(~orientation == -3) {
               result.rotateY180();
               if(flowFlag == 0) {
                  break rotate;
               }
            }

            if(~orientation == -4) {
               result.rotateYNeg90();
            }
         }

         // Each pair replaces faces of colour colorTable[i] with colorFromTable[i], applied in
         // table order.
         if(this.colorTable != null) {
            int index = 0;
            int step;
            if(flowFlag != 0) {
               step = 0;
            } else {
               step = 1;
            }

            while(true) {
               if(step != 0) {
                  if(index >= this.colorTable.length) {
                     break;
                  }

                  step = 0;
               } else {
                  result.replaceFaceColor(this.colorTable[index], this.colorFromTable[index]);
                  ++index;
                  step = 1;
               }
            }
         }

         if(scaled != 0) {
            // colorScale, lightScale and sizeX are passed in that order as the three scale
            // factors.
            result.scale(this.colorScale, this.lightScale, this.sizeX);
         }

         if(translated != 0) {
            // shadowColor, sizeY and offsetZ are passed in that order as the three offsets.
            result.translate(this.shadowColor, this.sizeY, this.offsetZ);
         }

         if(group) {
            result.buildGroups();
         }

         // The light direction is fixed at (-50, -10, -50). heightScale already holds five times
         // the byte from opcode 39, so a byte of 2 gives 10 here and a second argument of 818.
         result.applyLighting(this.offsetY + 64, 5 * this.heightScale + 768, -50, -10, -50, shade);
         return result;
      } catch (RuntimeException exception) {
         // The message carries the arguments, so a failure deep in model code can be traced back
         // to the call that caused it.
         throw ErrorWrapper.wrapException(exception, "ec.N(" + type + ',' + orientation + ',' + check + ',' + shade + ',' + group + ')');
      }
   }

   /**
    * Returns the model for type and orientation from AnimationCache.animatedModels, building and
    * caching it on a miss, then applies an animation frame and fits it to the ground. The four
    * height arguments are the tile's corner heights; they are used only when hasAnimation is set.
    * Returns null when buildBaseModel cannot build the model, and nothing is cached in that case.
    */
   final Model getModel(int type, int heightNe, int heightSw, byte check, int heightSe, Animation animation, int orientation, int heightNw, int frame) {
      int flowFlag = client.flowFlag;

      try {
         ++getModelCalls;
         long key;
         if(this.vertexMarks == null) {
            // Int shift counts use only their low five bits, so this is id << 10, and the type
            // term is type << 3. Example: id 5, type 10 and orientation 2 give 5120 + 80 + 2 =
            // 5202. Type is left out without marks because buildBaseModel only builds type 10
            // then.
            key = orientation + (this.id << 1730128074);
            if(flowFlag != 0) {
               key = orientation + (type << -1962193469) + (this.id << 1856619754);
            }
         } else {
            key = orientation + (type << -1962193469) + (this.id << 1856619754);
         }

         Model model = (Model)AnimationCache.animatedModels.findRecord(key, (byte)-89);
         // Any check other than -61 sets needsRebuild as a side effect of the lookup.
         if(check != -61) {
            this.needsRebuild = true;
         }

         if(model == null) {
            // Built with shading and face groups on, and cached before any animation or height
            // change is applied.
            model = this.buildBaseModel(type, orientation, (byte)103, true, true);
            if(model == null) {
               return null;
            }

            AnimationCache.animatedModels.putRecord(50, model, key);
         }

         // With no frame to apply and no height fitting, the cached model itself is returned, so a
         // caller that changes it changes the cached entry.
         if(animation == null && !this.hasAnimation) {
            return model;
         }

         if(animation != null) {
            // animation.apply receives orientation and frame. Without an animation,
            // copyToScratchA(true) supplies the model that the height loop writes into.
            model = animation.apply(orientation, model, frame, 0);
            if(flowFlag != 0) {
               model = model.copyToScratchA(true);
            }
         } else {
            model = model.copyToScratchA(true);
         }

         if(this.hasAnimation) {
            // shift each vertex by the height interpolated from the four corners
            int average = (heightSw + (heightSe + (heightNe + heightNw))) / 4;
            int index = 0;
            int step;
            if(flowFlag != 0) {
               step = 0;
            } else {
               step = 1;
            }

            while(true) {
               if(step != 0) {
                  if(~index <= ~model.vertexCount) {
                     return model;
                  }

                  step = 0;
               } else {
                  int x = model.vertexX[index];
                  int z = model.vertexZ[index];
                  // Vertex x and z run from -64 to 64 across the tile. southHeight interpolates Sw
                  // to Se along x and northHeight Nw to Ne, and height then runs from north at z =
                  // -64 to south at z = 64. Example: Sw 0, Se 128, Ne 128 and Nw 0 average 64; a
                  // vertex at x 64 gets height 128 and rises 64, and one at x 0 stays put.
                  int southHeight = (heightSe - heightSw) * (x + 64) / 128 + heightSw;
                  int northHeight = (x + 64) * (heightNe + -heightNw) / 128 + heightNw;
                  int height = (-northHeight + southHeight) * (z - -64) / 128 + northHeight;
                  model.vertexY[index] += height + -average;
                  ++index;
                  step = 1;
               }
            }
         }

         return model;
      } catch (RuntimeException exception) {
         throw ErrorWrapper.wrapException(exception, "ec.L(" + type + ',' + heightNe + ',' + heightSw + ',' + check + ',' + heightSe + ',' + (animation != null?"{...}":"null") + ',' + orientation + ',' + heightNw + ',' + frame + ')');
      }
   }

   /**
    * Reads opcode bytes until a 0 byte and hands each one to decodeOpcode. The definition must be
    * freshly constructed, because fields that are not mentioned keep the constructor defaults.
    */
   final void decodeOpcodes(ByteReader packet, int check) {
      int flowFlag = client.flowFlag;

      try {
         ++decodeCalls;

         // With client.flowFlag at 0 the loop runs to the terminator; otherwise one opcode is
         // read per call.
         do {
            int opcode = packet.readUnsignedByte(-1025);
            if(~opcode == -1) {
               break;
            }

            // 36 is the check value at which decodeOpcode's tail returns normally.
            this.decodeOpcode(packet, (byte)36, opcode);
         } while(flowFlag == 0);

         // After decoding, a check of 54 or less overwrites morphIndex with -77 and returns.
         if(check <= 54) {
            this.morphIndex = -77;
            return;
         }

      } catch (RuntimeException exception) {
         throw ErrorWrapper.wrapException(exception, "ec.R(" + (packet != null?"{...}":"null") + ',' + check + ')');
      }
   }

   /**
    * Nulls the static texts, cachedIds, cachedEntry and mapFlags. blendPalettes calls this with
    * 101, after which the shared strings such as nullText are null.
    */
   public static void clearCaches(int check) {
      try {
         cachedIds = null;
         activeText = null;
         messageText = null;
         serverUpdateText = null;
         labelText = null;
         fpsonText = null;
         nullText = null;
         // Any check other than 65535 also calls flattenTiles with startY -75 and lengthY -12. Its
         // row loop needs -75 <= -87, which fails, so no tile is changed.
         if(check != 65535) {
            flattenTiles(-12, 26, 82, (byte)76, -75);
         }

         cachedEntry = null;
         mapFlags = null;
         closeText = null;
      } catch (RuntimeException exception) {
         throw ErrorWrapper.wrapException(exception, "ec.Q(" + check + ')');
      }
   }

   /**
    * Sets setting 127 on the plane 0 tiles from startX to startX + lengthX and from startY to
    * startY + lengthY, both ends inclusive. Tiles on the rectangle's edge copy their height from
    * the neighbour just outside. Example: startX 10 with lengthX 2 covers x 10, 11 and 12.
    */
   static final void flattenTiles(int lengthY, int lengthX, int startX, byte check, int startY) {
      int flowFlag = client.flowFlag;

      try {
         ++flattenCalls;
         int y = startY;
         // The start row is taken before this test, and a check of 37 or less returns with no tile
         // touched.
         if(check <= 37) {
            return;
         }

         while(y <= lengthY + startY) {
            int x = startX;
            int step;
            if(flowFlag != 0) {
               step = 0;
            } else {
               step = 1;
            }

            while(true) {
               if(step != 0) {
                  if(x > lengthX + startX) {
                     ++y;
                     break;
                  }

                  step = 0;
                  continue;
               }

               // Only tiles inside the 104 by 104 map are written, so the rectangle may extend
               // past the map edge.
               if(x >= 0 && x < 104 && y >= 0 && y < 104) {
                  TileSettings.values[0][x][y] = 127;
                  // edge tiles copy the height of the neighbour outside the area
                  if(~x == ~startX && x > 0) {
                     TileHeights.values[0][x][y] = TileHeights.values[0][x - 1][y];
                  }

                  // ~x > -104 is x < 103, which keeps x + 1 inside the map. The row checks run
                  // after the column checks, so a corner tile ends up with its row neighbour's
                  // height.
                  if(~(startX - -lengthX) == ~x && ~x > -104) {
                     TileHeights.values[0][x][y] = TileHeights.values[0][1 + x][y];
                  }

                  if(~y == ~startY && y > 0) {
                     TileHeights.values[0][x][y] = TileHeights.values[0][x][-1 + y];
                  }

                  if(y == startY - -lengthY && ~y > -104) {
                     TileHeights.values[0][x][y] = TileHeights.values[0][x][y + 1];
                  }
               }

               ++x;
               step = 1;
            }
         }

      } catch (RuntimeException exception) {
         throw ErrorWrapper.wrapException(exception, "ec.H(" + lengthY + ',' + lengthX + ',' + startX + ',' + check + ',' + startY + ')');
      }
   }

   /**
    * Field initialisers run in textual order before the static block, so labelText there receives
    * this same object.
    */
   private static StringNode serverUpdateText = TextFactory.create(103, "The server is being updated)3");
   boolean interactive;
   int flagState;
   boolean visibleOnMinimap;
   boolean hasSounds;
   int ambientLight;
   static TableEntry cachedEntry;
   static int rebuildCount;
   boolean castsShadow;
   static int decodeCalls;
   static int modelCalls;
   static int areReadyCalls;
   /**
    * Third scale factor, from opcode 67, 128 by default.
    */
   private int sizeX;
   /**
    * Second translate offset, from opcode 71.
    */
   private int sizeY;
   static int[] cachedIds;
   int mapIconId;
   static StringNode fpsonText;
   static int variantCalls;
   static int getModelCalls;
   static StringNode labelText;
   static StringNode closeText;
   static int flattenCalls;
   /**
    * Second scale factor, from opcode 66, 128 by default.
    */
   private int lightScale;
   /**
    * Index into Ticker.clientVarps that getVariant uses when varbitId is -1.
    */
   private int varpId;
   static StringNode activeText;
   static StringNode nullText;
   /**
    * Third translate offset, from opcode 72.
    */
   private int offsetZ;
   static int blendCalls;
   /**
    * Type mark for each entry of vertexIds, with the same length, from opcode 1; opcode 5 sets it
    * to null when it loads ids, making all of them one type-10 model.
    */
   private int[] vertexMarks;
   /**
    * Byte from opcode 28, 16 by default.
    */
   int sizeOffset;
   int randomSoundMinDelay;
   /**
    * Unsigned short from opcode 24, where 65535 is stored as -1.
    */
   int textureB;
   /**
    * First scale factor, from opcode 65, 128 by default.
    */
   private int colorScale;
   /**
    * When not -1, getVariant reads its index through Display.readSetting with this id.
    */
   private int varbitId;
   int ambientSoundRange;
   /**
    * Replacement colour for each colorTable entry; both arrays are filled together by opcode 40.
    */
   private int[] colorFromTable;
   /**
    * Five times the signed byte from opcode 39, used in the lighting term 5 * heightScale + 768.
    */
   private int heightScale;
   private int[] colorTable;
   /**
    * Five action strings from opcodes 30 to 34; any non-null entry makes computeFlags set
    * flagState to 1.
    */
   StringNode[] childLocs;
   static int scaleCalls;
   /**
    * Variant definition ids from opcode 77, count + 1 long, with -1 for empty slots; getVariant
    * indexes it and hasChildren scans it.
    */
   int[] childIds;
   static int opcodeCalls;
   int ambientLightTint;
   /**
    * Set by opcode 21; makes getModel and getRotatedModel fit the vertices to the four corner
    * heights.
    */
   boolean hasAnimation;
   static int hasChildrenCalls;
   /**
    * -1 means none; set by opcode 78 together with ambientSoundRange.
    */
   int ambientSoundId;
   /**
    * Combined with type and orientation to form the model cache keys.
    */
   int id;
   /**
    * Byte from opcode 14, 1 by default.
    */
   int multiplier;
   /**
    * Model ids from opcode 1 or 5; later occurrences of those opcodes keep them unless
    * ClientState.forceReload is set.
    */
   private int[] vertexIds;

   /**
    * Fills FlamePalette's 256 colours from BasePalette and the green or blue palette according to
    * GameState.fadeProgress and TitleFade.progress. It then restores both panels from their copies
    * and blends the FlameBuffer intensities over them, using each intensity as both palette index
    * and weight. A check of -3 or more first runs clearCaches(101).
    */
   static final void blendPalettes(byte check) {
      int flowFlag = client.flowFlag;

      try {
         ++blendCalls;
         int lineCount = 256;
         if(check >= -3) {
            clearCaches(101);
         }

         palette: {
            // A TitleFade.progress of 0 or less takes the green fade path, and a positive one
            // takes the blue path further down. When fadeProgress is also 0 or less, the palette
            // is plain BasePalette.
            if(~TitleFade.progress >= -1) {
               if(GameState.fadeProgress <= 0) {
                  int index = 0;
                  int step;
                  if(flowFlag != 0) {
                     step = 0;
                  } else {
                     step = 1;
                  }

                  while(true) {
                     if(step != 0) {
                        if(~index <= -257) {
                           if(flowFlag != 0) {
                              break;
                           }

                           break palette;
                        }

                        step = 0;
                     } else {
                        FlamePalette.colors[index] = BasePalette.colors[index];
                        ++index;
                        step = 1;
                     }
                  }
               }

               int index = 0;
               int step;
               if(flowFlag != 0) {
                  step = 0;
               } else {
                  step = 1;
               }

               while(true) {
                  if(step != 0) {
                     if(index >= 256) {
                        if(flowFlag != 0) {
                           break;
                        }

                        break palette;
                     }

                     step = 0;
                  } else {
                     select: {
                        // fadeProgress above 768 blends base and green with weight 1024 -
                        // fadeProgress, 257 to 768 gives pure green, and 1 to 256 blends green and
                        // base with weight 256 - fadeProgress. Example: fadeProgress 900 passes
                        // 124.
                        if(~GameState.fadeProgress < -769) {
                           FlamePalette.colors[index] = FileCache.blendColor((byte)-89, BasePalette.colors[index], Archive.greenPalette[index], 1024 - GameState.fadeProgress);
                           if(flowFlag == 0) {
                              break select;
                           }
                        }

                        if(~GameState.fadeProgress < -257) {
                           FlamePalette.colors[index] = Archive.greenPalette[index];
                           if(flowFlag != 0) {
                              FlamePalette.colors[index] = FileCache.blendColor((byte)-93, Archive.greenPalette[index], BasePalette.colors[index], 256 + -GameState.fadeProgress);
                           }
                        } else {
                           FlamePalette.colors[index] = FileCache.blendColor((byte)-93, Archive.greenPalette[index], BasePalette.colors[index], 256 + -GameState.fadeProgress);
                        }
                     }

                     ++index;
                     step = 1;
                  }
               }
            }

            int index = 0;
            int step;
            if(flowFlag != 0) {
               step = 0;
            } else {
               step = 1;
            }

            while(true) {
               if(step != 0) {
                  if(~index <= -257) {
                     break;
                  }

                  step = 0;
               } else {
                  blend: {
                     // TitleFade.progress from 257 to 768 gives pure blue, 1 to 256 blends blue
                     // and base with weight 256 - progress, and above 768 blends base and blue
                     // with weight 1024 - progress. Example: progress 1000 passes 24.
                     if(TitleFade.progress <= 768) {
                        if(~TitleFade.progress < -257) {
                           FlamePalette.colors[index] = Effects.bluePalette[index];
                           if(flowFlag == 0) {
                              break blend;
                           }
                        }

                        FlamePalette.colors[index] = FileCache.blendColor((byte)-22, Effects.bluePalette[index], BasePalette.colors[index], 256 + -TitleFade.progress);
                        if(flowFlag != 0) {
                           FlamePalette.colors[index] = FileCache.blendColor((byte)-14, BasePalette.colors[index], Effects.bluePalette[index], -TitleFade.progress + 1024);
                        }
                     } else {
                        FlamePalette.colors[index] = FileCache.blendColor((byte)-14, BasePalette.colors[index], Effects.bluePalette[index], -TitleFade.progress + 1024);
                     }
                  }

                  ++index;
                  step = 1;
               }
            }
         }

         // restore the left image, then draw the flame intensities over both images
         int index = 0;
         int step;
         if(flowFlag != 0) {
            step = 0;
         } else {
            step = 1;
         }

         while(true) {
            if(step != 0) {
               // ~index <= -33921 is index >= 33920, the end of the left panel copy; 33920 pixels
               // are 265 rows of 128.
               if(~index <= -33921) {
                  int sourceIndex = 0;
                  // sourceIndex walks FlameBuffer and destIndex walks the left panel, and each
                  // moves forward exactly 128 per flame line, so both are treated as rows of 128.
                  // destIndex starts at 1152, which is row 9.
                  int destIndex = 1152;
                  int line = 1;
                  int lineStep;
                  if(flowFlag != 0) {
                     lineStep = 0;
                  } else {
                     lineStep = 1;
                  }

                  leftLines:
                  while(true) {
                     if(lineStep == 0) {
                        int offset = 22 - -((-line + lineCount) * ClientState.flameOffsets[line] / lineCount);
                        if(offset < 0) {
                           offset = 0;
                        }

                        sourceIndex += offset;
                        int column = offset;
                        int columnStep;
                        if(flowFlag != 0) {
                           columnStep = 0;
                        } else {
                           columnStep = 1;
                        }

                        while(true) {
                           if(columnStep != 0) {
                              if(~column <= -129) {
                                 destIndex += offset;
                                 ++line;
                                 lineStep = 1;
                                 continue leftLines;
                              }

                              columnStep = 0;
                              continue;
                           }

                           int intensity = FlameBuffer.intensity[sourceIndex++];
                           pixel: {
                              // An intensity of 0 skips the pixel and leaves the background as it
                              // is.
                              if(~intensity == -1) {
                                 ++destIndex;
                                 if(flowFlag == 0) {
                                    break pixel;
                                 }
                              }

                              int alpha = intensity;
                              int inverse = -intensity + 256;
                              int color = FlamePalette.colors[intensity];
                              int background = SceneLocRenderer.leftPanel.pixels[destIndex];
                              // Red and blue are weighted together under one mask and green under
                              // another: background times 256 - intensity plus palette colour
                              // times intensity, then the sum is shifted right by 8, the shift
                              // count being taken from its low five bits. Intensity 128 gives an
                              // even mix.
                              SceneLocRenderer.leftPanel.pixels[destIndex++] = MapLoader.bitAnd(MapLoader.bitAnd(background, 16711935) * inverse + MapLoader.bitAnd(color, 16711935) * alpha, -16711936) + MapLoader.bitAnd(16711680, inverse * MapLoader.bitAnd(background, 65280) + MapLoader.bitAnd(color, 65280) * alpha) >> -238531896;
                           }

                           ++column;
                           columnStep = 1;
                        }
                     }

                     if(~(-1 + lineCount) >= ~line) {
                        // 1176 is row 9, column 24 when the right panel is read as rows of 128.
                        int rowStart = 1176;
                        int copyIndex = 0;
                        int copyStep;
                        if(flowFlag != 0) {
                           copyStep = 0;
                        } else {
                           copyStep = 1;
                        }

                        while(true) {
                           if(copyStep != 0) {
                              // The right panel has been fully restored from TitleAssets.rightCopy
                              // at this point, and the flame rows are drawn over it next.
                              if(copyIndex >= 33920) {
                                 int flameIndex = 0;
                                 int row = 1;
                                 int rowStep;
                                 if(flowFlag != 0) {
                                    rowStep = 0;
                                 } else {
                                    rowStep = 1;
                                 }

                                 rightLines:
                                 while(true) {
                                    if(rowStep == 0) {
                                       // shift scales flameOffsets[row] the same way as on the
                                       // left but without the 22. count = 103 - shift flame
                                       // columns from column 0 are drawn starting shift pixels
                                       // right of rowStart, and flameIndex and rowStart then each
                                       // advance exactly 128. Example: shift 5 gives count 98.
                                       int shift = ClientState.flameOffsets[row] * (-row + lineCount) / lineCount;
                                       int target = rowStart + shift;
                                       int count = -shift + 103;
                                       int column = 0;
                                       int columnStep;
                                       if(flowFlag != 0) {
                                          columnStep = 0;
                                       } else {
                                          columnStep = 1;
                                       }

                                       while(true) {
                                          if(columnStep != 0) {
                                             if(column >= count) {
                                                flameIndex += 128 - count;
                                                rowStart = target + (-shift + 128 - count);
                                                ++row;
                                                rowStep = 1;
                                                continue rightLines;
                                             }

                                             columnStep = 0;
                                             continue;
                                          }

                                          int intensity = FlameBuffer.intensity[flameIndex++];
                                          if(~intensity != -1) {
                                             int alpha = intensity;
                                             int background = DrawState.rightPanel.pixels[target];
                                             int inverse = -intensity + 256;
                                             int color = FlamePalette.colors[intensity];
                                             DrawState.rightPanel.pixels[target++] = MapLoader.bitAnd(16711680, inverse * MapLoader.bitAnd(background, 65280) + alpha * MapLoader.bitAnd(65280, color)) + MapLoader.bitAnd(alpha * MapLoader.bitAnd(16711935, color) - -(inverse * MapLoader.bitAnd(background, 16711935)), -16711936) >> 1070352840;
                                             if(flowFlag != 0) {
                                                ++target;
                                             }
                                          } else {
                                             ++target;
                                          }

                                          ++column;
                                          columnStep = 1;
                                       }
                                    }

                                    // Rows 1 to 254 are drawn, and reaching row 255 ends the
                                    // method.
                                    if(-1 + lineCount <= row) {
                                       return;
                                    }

                                    rowStep = 0;
                                 }
                              }

                              copyStep = 0;
                           } else {
                              DrawState.rightPanel.pixels[copyIndex] = TitleAssets.rightCopy.pixels[copyIndex];
                              ++copyIndex;
                              copyStep = 1;
                           }
                        }
                     }

                     lineStep = 0;
                  }
               }

               step = 0;
            } else {
               SceneLocRenderer.leftPanel.pixels[index] = Buffer.leftCopy.pixels[index];
               ++index;
               step = 1;
            }
         }
      } catch (RuntimeException exception) {
         throw ErrorWrapper.wrapException(exception, "ec.P(" + check + ')');
      }
   }

   /**
    * Resolves the defaults left after decoding. A flagState of -1 becomes 1 when there is a
    * type-10 model (ids without marks, or a first mark of 10) or any action text, and 0 otherwise.
    * A mapIconId of -1 becomes 1 or 0 from visibleOnMinimap, while values set by opcodes 19 and 75
    * are kept. Unless check is -10901, solid is then forced to true.
    */
   final void computeFlags(int check) {
      int flowFlag = client.flowFlag;

      try {
         if(this.flagState == -1) {
            this.flagState = 0;
            // ~vertexMarks[0] == -11 is vertexMarks[0] == 10, and only the first mark is examined.
            if(this.vertexIds != null && (this.vertexMarks == null || ~this.vertexMarks[0] == -11)) {
               this.flagState = 1;
            }

            int index = 0;
            int step;
            if(flowFlag != 0) {
               step = 0;
            } else {
               step = 1;
            }

            while(true) {
               if(step != 0) {
                  // Indexes 0 to 4 cover all five action slots, so childLocs must hold at least
                  // five entries.
                  if(~index <= -6) {
                     break;
                  }

                  step = 0;
               } else {
                  if(this.childLocs[index] != null) {
                     this.flagState = 1;
                  }

                  ++index;
                  step = 1;
               }
            }
         }

         ++flagCalls;
         if(~this.mapIconId == 0) {
            this.mapIconId = this.visibleOnMinimap?1:0;
         }

         if(check == -10901) {
            return;
         }

         this.solid = true;
      } catch (RuntimeException exception) {
         throw ErrorWrapper.wrapException(exception, "ec.M(" + check + ')');
      }
   }

   /**
    * Applies one opcode. 1 id and mark pairs, 2 name, 5 ids only, 14 multiplier, 15 scale, 17
    * minimap off, 18 interactive off, 19 flagState, 21 hasAnimation, 22 flatShaded, 23
    * castsShadow, 24 textureB, 28 sizeOffset, 29 offsetY, 30 to 34 action texts, 39 heightScale,
    * 40 colour pairs, 60 morphIndex, 62 flipped, 64 solid off, 65 colorScale, 66 lightScale, 67
    * sizeX, 68 ambientLightTint, 69 ambientLight, 70 shadowColor, 71 sizeY, 72 offsetZ, 73
    * needsRebuild, 74 hasSounds, 75 mapIconId, 77 variant list, 78 ambientSoundId and
    * ambientSoundRange, 79 random sounds (delays, range and randomSoundIds). Any other opcode
    * reads no bytes, so a payload after it would be read as further opcodes.
    */
   private final void decodeOpcode(ByteReader packet, byte check, int opcode) {
      int flowFlag = client.flowFlag;

      try {
         ++opcodeCalls;
         decode: {
            if(opcode == 1) {
               // A count of 0 reads nothing more. Otherwise each entry is a big-endian unsigned
               // short id followed by a one-byte mark, 3 bytes in all.
               int count = packet.readUnsignedByte(-1025);
               if(~count >= -1) {
                  break decode;
               }

               // Ids already present are kept unless ClientState.forceReload is set, in which case
               // both arrays are replaced.
               if(this.vertexIds == null || ClientState.forceReload) {
                  this.vertexIds = new int[count];
                  this.vertexMarks = new int[count];
                  int index = 0;
                  int step;
                  if(flowFlag != 0) {
                     step = 0;
                  } else {
                     step = 1;
                  }

                  while(true) {
                     if(step != 0) {
                        if(count <= index) {
                           if(flowFlag != 0) {
                              break;
                           }

                           break decode;
                        }

                        step = 0;
                     } else {
                        this.vertexIds[index] = packet.readUnsignedShortBig((byte)-111);
                        this.vertexMarks[index] = packet.readUnsignedByte(-1025);
                        ++index;
                        step = 1;
                     }
                  }
               }

               // the ids are already loaded, skip over them
               packet.position += count * 3;
               if(flowFlag == 0) {
                  break decode;
               }
            }

            if(~opcode == -3) {
               this.name = packet.readString(1);
               if(flowFlag == 0) {
                  break decode;
               }
            }

            if(~opcode == -6) {
               // Same layout as opcode 1 but each entry is a 2-byte id, and vertexMarks is cleared
               // so that buildBaseModel merges all ids as type 10.
               int count = packet.readUnsignedByte(-1025);
               if(~count >= -1) {
                  break decode;
               }

               if(this.vertexIds == null || ClientState.forceReload) {
                  this.vertexIds = new int[count];
                  this.vertexMarks = null;
                  int index = 0;
                  int step;
                  if(flowFlag != 0) {
                     step = 0;
                  } else {
                     step = 1;
                  }

                  while(true) {
                     if(step != 0) {
                        if(~count >= ~index) {
                           if(flowFlag != 0) {
                              break;
                           }

                           break decode;
                        }

                        step = 0;
                     } else {
                        this.vertexIds[index] = packet.readUnsignedShortBig((byte)-107);
                        ++index;
                        step = 1;
                     }
                  }
               }

               // Ids are already loaded, so the 2-byte entries are stepped over.
               packet.position += 2 * count;
               if(flowFlag == 0) {
                  break decode;
               }
            }

            if(~opcode == -15) {
               this.multiplier = packet.readUnsignedByte(-1025);
               if(flowFlag == 0) {
                  break decode;
               }
            }

            // From here each negated test wraps all later opcodes. An opcode equal to the tested
            // value leaves that block and reaches the assignment after it, so 15 lands on the
            // scale read at the end, 18 on interactive, 19 on flagState, and so on outward.
            if(~opcode != -16) {
               if(opcode == 17) {
                  this.visibleOnMinimap = false;
                  if(flowFlag == 0) {
                     break decode;
                  }
               }

               if(~opcode != -19) {
                  if(opcode != 19) {
                     if(opcode != 21) {
                        if(opcode != 22) {
                           if(opcode != 23) {
                              if(~opcode == -25) {
                                 this.textureB = packet.readUnsignedShortBig((byte)95);
                                 // 65535 is stored as -1, meaning none.
                                 if(~this.textureB != -65536) {
                                    break decode;
                                 }

                                 this.textureB = -1;
                                 if(flowFlag == 0) {
                                    break decode;
                                 }
                              }

                              if(opcode == 28) {
                                 // check is 36 when called from decodeOpcodes, so check - 1061 is
                                 // the same -1025 that the other byte reads pass.
                                 this.sizeOffset = packet.readUnsignedByte(check - 1061);
                                 if(flowFlag == 0) {
                                    break decode;
                                 }
                              }

                              if(opcode == 29) {
                                 // Signed byte, so offsetY ranges from -128 to 127.
                                 this.offsetY = packet.readByte((byte)-108);
                                 if(flowFlag == 0) {
                                    break decode;
                                 }
                              }

                              if(~opcode == -40) {
                                 this.heightScale = packet.readByte((byte)-108) * 5;
                                 if(flowFlag == 0) {
                                    break decode;
                                 }
                              }

                              // ~opcode > -31 is opcode < 30, so opcodes 30 to 34 skip this block
                              // and reach the action text read.
                              if(~opcode > -31 || opcode >= 35) {
                                 if(opcode != 40) {
                                    if(~opcode == -61) {
                                       this.morphIndex = packet.readUnsignedShortBig((byte)-121);
                                       if(flowFlag == 0) {
                                          break decode;
                                       }
                                    }

                                    if(~opcode == -63) {
                                       this.flipped = true;
                                       if(flowFlag == 0) {
                                          break decode;
                                       }
                                    }

                                    if(opcode == 64) {
                                       this.solid = false;
                                       if(flowFlag == 0) {
                                          break decode;
                                       }
                                    }

                                    if(opcode == 65) {
                                       this.colorScale = packet.readUnsignedShortBig((byte)-117);
                                       if(flowFlag == 0) {
                                          break decode;
                                       }
                                    }

                                    if(opcode != 66) {
                                       if(~opcode == -68) {
                                          this.sizeX = packet.readUnsignedShortBig((byte)9);
                                          if(flowFlag == 0) {
                                             break decode;
                                          }
                                       }

                                       if(opcode == 68) {
                                          this.ambientLightTint = packet.readUnsignedShortBig((byte)29);
                                          if(flowFlag == 0) {
                                             break decode;
                                          }
                                       }

                                       if(opcode == 69) {
                                          this.ambientLight = packet.readUnsignedByte(-1025);
                                          if(flowFlag == 0) {
                                             break decode;
                                          }
                                       }

                                       if(opcode == 70) {
                                          // check - 35 is 1 when the check is 36, the same
                                          // argument that opcodes 71 and 72 pass to
                                          // readShortOffset.
                                          this.shadowColor = packet.readShortOffset(check - 35);
                                          if(flowFlag == 0) {
                                             break decode;
                                          }
                                       }

                                       if(opcode == 71) {
                                          this.sizeY = packet.readShortOffset(1);
                                          if(flowFlag == 0) {
                                             break decode;
                                          }
                                       }

                                       // Opcode 72 leaves here for the offsetZ read, 73 for
                                       // needsRebuild, 74 for hasSounds and 75 for mapIconId.
                                       if(opcode != 72) {
                                          if(~opcode != -74) {
                                             if(~opcode != -75) {
                                                entries: {
                                                   if(opcode != 75) {
                                                      if(opcode == 77) {
                                                         // varbitId and varpId choose the value that
                                                         // indexes childIds in getVariant; 65535 becomes -1
                                                         // for each.
                                                         this.varbitId = packet.readUnsignedShortBig((byte)-99);
                                                         if(~this.varbitId == -65536) {
                                                            this.varbitId = -1;
                                                         }

                                                         this.varpId = packet.readUnsignedShortBig((byte)89);
                                                         if(~this.varpId == -65536) {
                                                            this.varpId = -1;
                                                         }

                                                         // A count byte n is followed by n + 1 ids, so a
                                                         // count of 2 reads 3 ids; each 65535 is stored as
                                                         // -1.
                                                         int count = packet.readUnsignedByte(-1025);
                                                         this.childIds = new int[1 + count];
                                                         int index = 0;
                                                         int step;
                                                         if(flowFlag != 0) {
                                                            step = 0;
                                                         } else {
                                                            step = 1;
                                                         }

                                                         while(true) {
                                                            if(step != 0) {
                                                               if(index > count) {
                                                                  if(flowFlag != 0) {
                                                                     break;
                                                                  }

                                                                  break decode;
                                                               }

                                                               step = 0;
                                                            } else {
                                                               this.childIds[index] = packet.readUnsignedShortBig((byte)-108);
                                                               if(~this.childIds[index] == -65536) {
                                                                  this.childIds[index] = -1;
                                                               }

                                                               ++index;
                                                               step = 1;
                                                            }
                                                         }
                                                      }

                                                      if(opcode == 78) {
                                                         this.ambientSoundId = packet.readUnsignedShortBig((byte)-85);
                                                         this.ambientSoundRange = packet.readUnsignedByte(-1025);
                                                         if(flowFlag == 0) {
                                                            break decode;
                                                         }
                                                      }

                                                      if(~opcode == -80) {
                                                         this.randomSoundMinDelay = packet.readUnsignedShortBig((byte)20);
                                                         this.randomSoundMaxDelay = packet.readUnsignedShortBig((byte)-113);
                                                         this.ambientSoundRange = packet.readUnsignedByte(-1025);
                                                         // randomSoundIds gets count entries of 2 bytes each;
                                                         // a count of 0 still leaves a non-null empty array.
                                                         int count = packet.readUnsignedByte(check - 1061);
                                                         this.randomSoundIds = new int[count];
                                                         int index = 0;
                                                         int step;
                                                         if(flowFlag != 0) {
                                                            step = 0;
                                                         } else {
                                                            step = 1;
                                                         }

                                                         while(true) {
                                                            if(step != 0) {
                                                               if(index >= count) {
                                                                  if(flowFlag != 0) {
                                                                     break entries;
                                                                  }

                                                                  break;
                                                               }

                                                               step = 0;
                                                            } else {
                                                               this.randomSoundIds[index] = packet.readUnsignedShortBig((byte)-86);
                                                               ++index;
                                                               step = 1;
                                                            }
                                                         }
                                                      }

                                                      break decode;
                                                   }
                                                }

                                                this.mapIconId = packet.readUnsignedByte(-1025);
                                                if(flowFlag == 0) {
                                                   break decode;
                                                }
                                             }

                                             this.hasSounds = true;
                                             if(flowFlag == 0) {
                                                break decode;
                                             }
                                          }

                                          this.needsRebuild = true;
                                          if(flowFlag == 0) {
                                             break decode;
                                          }
                                       }

                                       this.offsetZ = packet.readShortOffset(1);
                                       if(flowFlag == 0) {
                                          break decode;
                                       }
                                    }

                                    this.lightScale = packet.readUnsignedShortBig((byte)74);
                                    if(flowFlag == 0) {
                                       break decode;
                                    }
                                 }

                                 // Opcode 40 reads a count byte and then count pairs of unsigned
                                 // shorts, the colour to find and its replacement. A count of 0
                                 // leaves both arrays empty but non-null, so buildBaseModel no
                                 // longer takes its no-recolour path.
                                 int count = packet.readUnsignedByte(-1025);
                                 this.colorTable = new int[count];
                                 this.colorFromTable = new int[count];
                                 int index = 0;
                                 int step;
                                 if(flowFlag != 0) {
                                    step = 0;
                                 } else {
                                    step = 1;
                                 }

                                 while(true) {
                                    if(step != 0) {
                                       if(~index <= ~count) {
                                          if(flowFlag != 0) {
                                             break;
                                          }

                                          break decode;
                                       }

                                       step = 0;
                                    } else {
                                       this.colorTable[index] = packet.readUnsignedShortBig((byte)81);
                                       this.colorFromTable[index] = packet.readUnsignedShortBig((byte)48);
                                       ++index;
                                       step = 1;
                                    }
                                 }
                              }

                              // opcodes 30 to 34 carry the action texts
                              this.childLocs[opcode - 30] = packet.readString(1);
                              // A text equal to CommonStrings.placeholderAction, ignoring case, is
                              // dropped to null, so computeFlags does not count it.
                              if(!this.childLocs[-30 + opcode].equalsIgnoreCase(CommonStrings.placeholderAction, (byte)-38)) {
                                 break decode;
                              }

                              this.childLocs[opcode - 30] = null;
                              if(flowFlag == 0) {
                                 break decode;
                              }
                           }

                           this.castsShadow = true;
                           if(flowFlag == 0) {
                              break decode;
                           }
                        }

                        this.flatShaded = true;
                        if(flowFlag == 0) {
                           break decode;
                        }
                     }

                     this.hasAnimation = true;
                     if(flowFlag == 0) {
                        break decode;
                     }
                  }

                  this.flagState = packet.readUnsignedByte(-1025);
                  if(flowFlag == 0) {
                     break decode;
                  }
               }

               this.interactive = false;
               if(flowFlag != 0) {
                  this.scale = packet.readUnsignedByte(-1025);
               }
            } else {
               this.scale = packet.readUnsignedByte(-1025);
            }
         }

         // decodeOpcodes always passes 36, which returns here.
         if(check == 36) {
            return;
         }

         this.decodeOpcode((ByteReader)null, (byte)88, 113);
      } catch (RuntimeException exception) {
         throw ErrorWrapper.wrapException(exception, "ec.K(" + (packet != null?"{...}":"null") + ',' + check + ',' + opcode + ')');
      }
   }

   /**
    * Whether this definition, or one variant listed in childIds, uses ambientSoundId or has
    * randomSoundIds. The list is followed one level only, and -1 slots are skipped.
    */
   final boolean hasChildren(byte check) {
      int flowFlag = client.flowFlag;

      try {
         ++hasChildrenCalls;
         // Without variants the answer depends only on this definition's own ambientSoundId and
         // randomSoundIds.
         if(this.childIds == null) {
            if(~this.ambientSoundId == 0 && this.randomSoundIds == null) {
               return false;
            }

            return true;
         }

         // With variants, any check other than -103 answers true without looking at them.
         if(check != -103) {
            return true;
         }

         int index = 0;
         int step;
         if(flowFlag != 0) {
            step = 0;
         } else {
            step = 1;
         }

         while(true) {
            if(step != 0) {
               if(~this.childIds.length >= ~index) {
                  return false;
               }

               step = 0;
               continue;
            }

            // Each non-empty slot is loaded through FileBuffer.loadDefinition, and the first one
            // with a sound id or a random sound list ends the scan with true. This definition's
            // own sound fields are not consulted on this path.
            if(this.childIds[index] != -1) {
               LocDefinition child = FileBuffer.loadDefinition(this.childIds[index], (byte)76);
               if(~child.ambientSoundId != 0 || child.randomSoundIds != null) {
                  return true;
               }
            }

            ++index;
            step = 1;
         }
      } catch (RuntimeException exception) {
         throw ErrorWrapper.wrapException(exception, "ec.O(" + check + ')');
      }
   }

   /**
    * Reports whether the model data for type is in Archives.modelArchive, choosing ids the same
    * way buildBaseModel does: without marks all ids count, and only for type 10; with marks only
    * the id whose mark equals type counts. Cases with nothing to load answer true, and so does any
    * check other than 3068.
    */
   final boolean isAvailable(int type, int check) {
      int flowFlag = client.flowFlag;

      try {
         ++isAvailableCalls;
         if(check != 3068) {
            return true;
         }

         if(this.vertexMarks == null) {
            if(this.vertexIds == null) {
               return true;
            }

            if(type != 10) {
               return true;
            }

            boolean ready = true;
            int index = 0;
            int step;
            if(flowFlag != 0) {
               step = 0;
            } else {
               step = 1;
            }

            while(true) {
               if(step != 0) {
                  if(~index <= ~this.vertexIds.length) {
                     return ready;
                  }

                  step = 0;
                  continue;
               }

               // &= keeps asking about every id even after one is found missing.
               ready &= Archives.modelArchive.isFileReady(this.vertexIds[index] & 0xffff, 18345, 0);
               ++index;
               step = 1;
            }
         }

         int index = 0;
         int step;
         if(flowFlag != 0) {
            step = 0;
         } else {
            step = 1;
         }

         while(true) {
            if(step != 0) {
               if(~index <= ~this.vertexMarks.length) {
                  return true;
               }

               step = 0;
               continue;
            }

            // Only the first matching mark is checked, and no match at all answers true.
            if(this.vertexMarks[index] == type) {
               return Archives.modelArchive.isFileReady(this.vertexIds[index] & 0xffff, 18345, 0);
            }

            ++index;
            step = 1;
         }
      } catch (RuntimeException exception) {
         throw ErrorWrapper.wrapException(exception, "ec.T(" + type + ',' + check + ')');
      }
   }

   /**
    * Caches in RenderUtil.rotatedModels and applies no animation frame. buildBaseModel runs with
    * shading unless flatShaded, and without face groups. With hasAnimation or flatShaded the
    * cached model is wrapped in a new Model before the vertices are fitted to the corner heights
    * as in getModel.
    */
   final Model getRotatedModel(int type, int orientation, int heightNe, int check, int heightSw, int heightNw, int heightSe) {
      int flowFlag = client.flowFlag;

      try {
         // check must keep (69 - check) / 38 non-zero, which means check at most 31 or at least
         // 107; otherwise the remainder by zero throws ArithmeticException, which the catch wraps.
         // Example: check 0 gives 69 / 38 = 1.
         int guard = -119 % ((69 - check) / 38);
         ++rotatedCalls;
         long key;
         if(this.vertexMarks != null) {
            // As in getModel the key is id << 10 plus type << 3 plus orientation, with type
            // included only when marks exist; "- -" is addition.
            key = (this.id << -2000143958) - -(type << -2128362461) + orientation;
            if(flowFlag != 0) {
               key = (this.id << -84329430) - -orientation;
            }
         } else {
            key = (this.id << -84329430) - -orientation;
         }

         Model model = (Model)RenderUtil.rotatedModels.findRecord(key, (byte)-126);
         if(model == null) {
            model = this.buildBaseModel(type, orientation, (byte)103, !this.flatShaded, false);
            if(model == null) {
               return null;
            }

            RenderUtil.rotatedModels.putRecord(50, model, key);
         }

         if(this.hasAnimation || this.flatShaded) {
            model = new Model(model, this.hasAnimation, this.flatShaded);
         }

         if(this.hasAnimation) {
            int average = (heightSw + heightSe + heightNe + heightNw) / 4;
            int index = 0;
            int step;
            if(flowFlag != 0) {
               step = 0;
            } else {
               step = 1;
            }

            while(true) {
               if(step != 0) {
                  if(index >= model.vertexCount) {
                     return model;
                  }

                  step = 0;
               } else {
                  int z = model.vertexZ[index];
                  int x = model.vertexX[index];
                  // Same corner interpolation as getModel: x blends the Sw/Se and Nw/Ne pairs, z
                  // blends between those two results, and the vertex moves by the difference from
                  // the average height.
                  int southHeight = heightSw - -((x + 64) * (heightSe - heightSw) / 128);
                  int northHeight = (64 + x) * (heightNe - heightNw) / 128 + heightNw;
                  int height = (-northHeight + southHeight) * (z - -64) / 128 + northHeight;
                  model.vertexY[index] += height + -average;
                  ++index;
                  step = 1;
               }
            }
         }

         return model;
      } catch (RuntimeException exception) {
         throw ErrorWrapper.wrapException(exception, "ec.S(" + type + ',' + orientation + ',' + heightNe + ',' + check + ',' + heightSw + ',' + heightNw + ',' + heightSe + ')');
      }
   }

   /**
    * True when every id in vertexIds is ready in Archives.modelArchive, whatever its mark, or when
    * there are no ids.
    */
   final boolean areModelsReady(byte check) {
      int flowFlag = client.flowFlag;

      try {
         ++areReadyCalls;
         if(this.vertexIds == null) {
            return true;
         }

         boolean ready = true;
         // check must make (check + 23) / 41 non-zero, which means check at -64 or below or at 18
         // or above; otherwise the division by zero throws and is wrapped. Example: check 20 gives
         // 43 / 41 = 1.
         int guard = -110 / ((check - -23) / 41);
         int index = 0;
         int step;
         if(flowFlag != 0) {
            step = 0;
         } else {
            step = 1;
         }

         while(true) {
            if(step != 0) {
               if(~this.vertexIds.length >= ~index) {
                  return ready;
               }

               step = 0;
               continue;
            }

            ready &= Archives.modelArchive.isFileReady(0xffff & this.vertexIds[index], 18345, 0);
            ++index;
            step = 1;
         }
      } catch (RuntimeException exception) {
         throw ErrorWrapper.wrapException(exception, "ec.I(" + check + ')');
      }
   }

   /**
    * Scale factors of 128 and offsets of 0 let buildBaseModel skip scaling and translation.
    * flagState and mapIconId at -1 are resolved in computeFlags. ambientSoundId, varbitId, varpId
    * and textureB at -1 mean none.
    */
   public LocDefinition() {
      // Takes whatever nullText holds at that moment, which is null once clearCaches has run.
      this.name = nullText;
      this.morphIndex = -1;
      this.offsetY = 0;
      this.hasSounds = false;
      this.randomSoundMaxDelay = 0;
      this.ambientLight = 0;
      this.interactive = true;
      this.sizeX = 128;
      this.visibleOnMinimap = true;
      this.mapIconId = -1;
      this.textureB = -1;
      this.flatShaded = false;
      this.flipped = false;
      this.varbitId = -1;
      this.varpId = -1;
      this.flagState = -1;
      this.lightScale = 128;
      this.castsShadow = false;
      this.solid = true;
      this.randomSoundMinDelay = 0;
      // Five empty action slots, which opcodes 30 to 34 fill.
      this.childLocs = new StringNode[5];
      this.offsetZ = 0;
      this.heightScale = 0;
      this.colorScale = 128;
      this.ambientLightTint = -1;
      this.shadowColor = 0;
      this.needsRebuild = false;
      this.ambientSoundRange = 0;
      this.hasAnimation = false;
      this.sizeOffset = 16;
      this.sizeY = 0;
      this.ambientSoundId = -1;
      this.multiplier = 1;
   }

   static {
      messageText = TextFactory.create(59, "Message");
      nullText = TextFactory.create(25, "null");
      // activeText and labelText become references to messageText and serverUpdateText, so
      // clearCaches has to null each name separately.
      activeText = messageText;
      labelText = serverUpdateText;
      fpsonText = TextFactory.create(109, "::fpson");
      closeText = TextFactory.create(-123, "Schlie-8en");
   }

   /**
    * Picks the variant from childIds. With varbitId -1 the index comes from
    * Ticker.clientVarps[varpId]; otherwise it comes from Varbits.getValue on varbitId. If both are
    * -1, an out-of-range index or a -1 slot, the result is null. It is also null whenever skip is
    * true.
    */
   final LocDefinition getVariant(boolean skip) {
      try {
         int index = -1;
         // ~varbitId == 0 is varbitId == -1, and with varpId also -1 the index stays -1.
         if(~this.varbitId == 0) {
            if(this.varpId != -1) {
               index = Ticker.clientVarps[this.varpId];
               if(client.flowFlag != 0) {
                  index = Display.readSetting(-2, this.varbitId);
               }
            }
         } else {
            // The varbit value is read with Display.readSetting(-2, varbitId).
            index = Display.readSetting(-2, this.varbitId);
         }

         ++variantCalls;
         // childIds must be non-null by this point. The index must be 0 or more, below the length,
         // and name a slot other than -1. Example: index 2 with childIds {4, -1, 9} loads
         // definition 9, while index 1 gives null.
         if(~index <= -1 && index < this.childIds.length && ~this.childIds[index] != 0) {
            if(skip) {
               return null;
            }

            return FileBuffer.loadDefinition(this.childIds[index], (byte)76);
         }

         return null;
      } catch (RuntimeException exception) {
         throw ErrorWrapper.wrapException(exception, "ec.J(" + skip + ')');
      }
   }
}
