/**
 * Builds right-click menu entries for an object definition, plus helpers that take sprite data
 * from shared static arrays, clear cached fields and format a number. addMenuEntries picks one of
 * three modes from the selection state: an item in use, a spell chosen, or neither. It passes each
 * entry to Drawing.drawMenuEntry with a numeric action type. buildSnapshot copies the first entry
 * of the shared sprite arrays into a Sprite before calling NetworkClient.releaseSpriteBuffers.
 * Most methods count their calls in a static field, and all wrap any RuntimeException with a tag
 * naming the call and its arguments.
 */
final class RenderHelper {
   static int addCount = 0;

   /**
    * Adds the right-click entries for one object definition at targetX/targetY. Nothing is added
    * unless Drawing.menuSize is below 400.
    */
   final static void addMenuEntries(int check, ObjectDefinition definition, int targetIndex, int targetY, int targetX) {
      try {
         addCount++;
         if (Drawing.menuSize < 400) {
            if (definition.modelIds != null) {
               // A definition with modelIds is replaced by its getVariant result, and if that is
               // null no entries are added.
               definition = definition.getVariant(-124);
            }

            if (null != definition) {
               if (check != -9913) {
                  RenderHelper.activeLabel = null;
               }

               if (definition.visibleFlag) {
                  StringNode name = definition.defaultPalette;
                  // A non-zero ambientIndex is treated as a level. It is appended to the name with
                  // a colour from BaseSprite.levelColor, which compares it with the local entity's
                  // combatLevel.
                  if (definition.ambientIndex != 0) {
                     StringNode[] parts = new StringNode[]{name, BaseSprite.levelColor(MapRenderer.localEntity.combatLevel, -7, definition.ambientIndex), Interpolator.levelPrefix, TextStrings.outputLabel, Config.intToText(definition.ambientIndex, true), StringNode.levelSuffix};
                     name = Cache.concat(parts, true);
                  }

                  // -2 == ~x holds exactly when x is 1. An active item selection gives one entry
                  // of type 22 and nothing else, not even examine.
                  if (-2 == ~Cursor.selectionMode) {
                     ErrorWrapper.itemUseCount++;
                     StringNode[] parts = new StringNode[]{ObjectDefinition.pendingFont, IntHashMap.msgRedText, name};
                     Drawing.drawMenuEntry(targetX, targetY, Cache.concat(parts, true), Buffer.useLabel, targetIndex, 22, -30801);
                  } else if (-2 == ~CameraState.spellSelected) {
                     // ~(flags & 2) == -3 means bit 2 is set; without it, a selected spell adds no
                     // entries at all.
                     if (~(SpellState.targetFlags & 2) == -3) {
                        StringNode[] parts = new StringNode[]{BaseSprite.selectedSpellName, IntHashMap.msgRedText, name};
                        Drawing.drawMenuEntry(targetX, targetY, Cache.concat(parts, true), Scheduler.spellActionLabel, targetIndex, 45, -30801);
                        ++ObjectDefinition.tickCounter;
                     }
                  } else {
                     ++Ticker.menuBuildCount;
                     // childModels is read as option labels in slots 0 to 4. The loops index all
                     // five slots, so a non-null array needs at least five entries.
                     StringNode[] options = definition.childModels;
                     if (Cache.filterEnabled) {
                        options = AnimationLoader.filterOptions(options, 5);
                     }

                     if (null != options) {
                        int index = 4;

                        // The first pass adds every option except the attack option, from index 4
                        // down to 0; indices 0 to 4 map to types 54, 44, 5, 1 and 29.
                        while (index >= 0) {
                           if (options[index] != null && !options[index].equalsIgnoreCase(NetworkClient.attackOption, (byte) -38)) {
                              int type = 0;
                              ++MapRenderer.cdCount;
                              if (~index == -1) {
                                 type = 54;
                              }

                              if (index == 1) {
                                 type = 44;
                              }

                              if (~index == -3) {
                                 type = 5;
                              }

                              if (index == 3) {
                                 type = 1;
                              }

                              if (index == 4) {
                                 type = 29;
                              }

                              StringNode[] parts = new StringNode[]{Archive.optionPrefix, name};
                              Drawing.drawMenuEntry(targetX, targetY, Cache.concat(parts, true), options[index], targetIndex, type, -30801);
                           }

                           --index;
                        }
                     }

                     // Attack options are added in a second pass after all the others, with the
                     // same types.
                     if (null != options) {
                        for (int index = 4; index >= 0; --index) {
                           if (options[index] != null && options[index].equalsIgnoreCase(NetworkClient.attackOption, (byte) -38)) {
                              ++Skeleton.attackOptionCount;
                              // pushes the option down when the target's level is higher
                              int offset = 0;
                              // For example, index 0 with a local combatLevel of 50 against an
                              // ambientIndex of 60 gives type 2054.
                              if (MapRenderer.localEntity.combatLevel < definition.ambientIndex) {
                                 offset = 2000;
                              }

                              int type = 0;
                              if (index == 0) {
                                 type = offset + 54;
                              }

                              if (index == 1) {
                                 type = offset + 44;
                              }

                              if (~index == -3) {
                                 type = 5 + offset;
                              }

                              if (index == 3) {
                                 type = 1 + offset;
                              }

                              if (~index == -5) {
                                 type = 29 - -offset;
                              }

                              StringNode[] parts = new StringNode[]{Archive.optionPrefix, name};
                              Drawing.drawMenuEntry(targetX, targetY, Cache.concat(parts, true), options[index], targetIndex, type, -30801);
                           }
                        }
                     }

                     // In the default mode, examine (type 1001) is added last, even when there are
                     // no options.
                     StringNode[] parts = new StringNode[]{Archive.optionPrefix, name};
                     Drawing.drawMenuEntry(targetX, targetY, Cache.concat(parts, true), AnimationLoader.examineItemLabel, targetIndex, 1001, -30801);
                  }

               }
            }
         }
      } catch (RuntimeException e) {
         throw ErrorWrapper.wrapException(e, "mc.C(" + check + ',' + (definition != null?"{...}":"null") + ',' + targetIndex + ',' + targetY + ',' + targetX + ')');
      }
   }

   static int snapshotCount = 0;
   static int counter = 0;

   final static Sprite buildSnapshot(boolean enabled) {
      try {
         ++snapshotCount;
         if (!enabled) {
            return null;
         }
         Sprite sprite = new Sprite();
         // fullHeight takes lastWidth and height takes spriteWidths[0], as assigned here; size is
         // height times width.
         sprite.fullHeight = lastWidth;
         sprite.fullWidth = Config.spriteFullWidth;
         sprite.offsetX = Cursor.spriteOffsetsX[0];
         sprite.offsetY = SoundRegistry.spriteOffsetY[0];
         sprite.width = SceneRenderer.regionHeights[0];
         sprite.height = SpriteCache.spriteWidths[0];
         int size = sprite.height * sprite.width;
         byte[] indices = EntityRegistry.spritePixels[0];
         sprite.pixels = new int[size];

         for (int i = 0; i < size; ++i) {
            // Each index byte passes through ByteUtil.mask(255, …) before it looks up
            // InputHandler.keyCodes.
            sprite.pixels[i] = InputHandler.keyCodes[ByteUtil.mask(255, indices[i])];
         }

         // The buffers are released only after the pixels are copied. A false argument returns
         // null before any of this, though the call is still counted.
         NetworkClient.releaseSpriteBuffers(68);
         return sprite;
      } catch (RuntimeException e) {
         throw ErrorWrapper.wrapException(e, "mc.B(" + enabled + ')');
      }
   }

   static int primaryIndex;
   static int secondaryIndex;

   public static void clearCaches(int check) {
      try {
         pixelBuffer = null;
         cache = null;
         activeLabel = null;
         ausLabel = null;
         textureCache = null;
         currentLabel = null;
         defaultLabel = null;
         // The fields are nulled before this division. (check-57)/34 is zero for check from 24 to
         // 90; that throws ArithmeticException, which the catch wraps.
         int guard = -97 % ((check - 57) / 34);
      } catch (RuntimeException e) {
         throw ErrorWrapper.wrapException(e, "mc.A(" + check + ')');
      }
   }

   private static StringNode defaultLabel = TextFactory.create(37, "yellow:");
   static boolean flagActive = false;
   static int[] pixelBuffer;
   static IndexedSprite cache;
   static volatile int frameTick = -1;
   static StringNode activeLabel = TextFactory.create(-91, "@whi@ )4 ");
   static int stateIndex = 0;
   static StringNode textureCache = TextFactory.create(-57, "auf der Hautpseite)3");
   static int labelCount = 0;
   static StringNode ausLabel = TextFactory.create(-106, "Aus");
   /**
    * defaultLabel is declared above, so currentLabel starts as the same object.
    */
   static StringNode currentLabel = defaultLabel;
   static int stateValue = 0;
   static int lastWidth;

   static final StringNode loadLabel(byte check, boolean flag, int value) {
      try {
         ++labelCount;
         // check must be above 86, otherwise null is returned; the call is counted in labelCount
         // either way.
         return check <= 86?null:EntityRegistry.intToString(value, 10, flag, 0);
      } catch (RuntimeException e) {
         throw ErrorWrapper.wrapException(e, "mc.D(" + check + ',' + flag + ',' + value + ')');
      }
   }

   static int tickCounter = 0;


   static int dropCount;
}
