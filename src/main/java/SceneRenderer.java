/*
 * Holds shared static client state (text nodes, sprite tags, counters, camera-shake flags) and the
 * routines that use it each frame. updateAmbientSounds fades, starts and stops positional sound
 * streams by distance from a point. decodeSprites unpacks a packed sprite archive into parallel
 * static arrays. renderScene places the camera, applies a temporary shake, draws the scene and
 * overlays, then restores the camera. drawDirtyWidgets repaints the two tab strips, and
 * resetStaticState may call it before it nulls the sprite tags that it draws. Instances carry a
 * widget id and parameter that getModel turns into an animated model.
 */
import java.awt.Graphics;

final class SceneRenderer extends Renderable {
   /**
    * Five flags, one per shake axis 0..4, all false after static init; renderScene reads every
    * axis for jitter and axis 4 again to raise the base pitch.
    */
   static boolean[] cameraShakeEnabled;
   static StringNode cameraTarget;
   /**
    * Incremented once per drawDirtyWidgets call.
    */
   static int sceneCounter;
   static int pendingCount;
   /**
    * Incremented once per decodeSprites call.
    */
   static int mapLoadCount;
   /**
    * Passed to buildAnimated by getModel together with widgetId.
    */
   int widgetParam;
   private static StringNode cachedSprite;
   /**
    * Filled by decodeSprites with one height per sprite, read in the third per-sprite header
    * block.
    */
   static int[] regionHeights;
   static int frameCounter;
   /**
    * Set to -2 by drawDirtyWidgets whenever its marker is not 35.
    */
   static int resetFlag;
   static int spareCounter;
   static PendingQueue dirtyBuffer;
   private static StringNode labelSprite;
   private static StringNode messageSprite;
   /**
    * Incremented on every allocateRegionArrays pass, including its recursive one.
    */
   static int regionLoadCount;
   static IndexedSprite interfaceTag;
   static StringNode accountSprite;
   static StringNode menuSprite;
   static StringNode loginSprite;
   static StringNode sceneSprite;
   static StringNode errorSprite;
   static StringNode primaryText;
   static StringNode chatSprite;
   static IndexedSprite sidebarTag;
   static StringNode friendsLabel;
   static StringNode mainSprite;
   private static StringNode defaultSprite;
   static StringNode titleSprite;
   static StringNode overlaySprite;
   static Cache activeSprite;
   /**
    * Incremented once per getModel call.
    */
   static int redrawCount;
   /**
    * Incremented once per renderScene call, between the two rounds of adding players and NPCs.
    */
   static int ticksElapsed;
   static StringNode hoverSprite;
   /**
    * Incremented only after updateAmbientSounds finishes a full pass over the pending list.
    */
   static int missingSoundCount;
   static StringNode tagSprite;
   /**
    * Key looked up through AnimationSet.get in getModel.
    */
   int widgetId;

   /**
    * Nulls every static object reference; the int counters keep their values. With redraw set, the
    * tab strips are drawn first, while sidebarTag and interfaceTag are still non-null, because
    * drawDirtyWidgets may draw them. Hidden tab 70 matches no tab index 0..13, so every tab with
    * an interface gets its icon. Marker 36 is not 35, so that call also sets resetFlag to -2.
    */
   public static void resetStaticState(boolean redraw) {
      try {
         titleSprite = null;
         regionHeights = null;
         friendsLabel = null;
         tagSprite = null;
         cameraTarget = null;
         cachedSprite = null;
         mainSprite = null;
         if(redraw) {
            drawDirtyWidgets(true, HashTable.tabInterfaceIds, 70, KeyState.selectedTab, (byte)36);
         }

         sceneSprite = null;
         messageSprite = null;
         activeSprite = null;
         hoverSprite = null;
         primaryText = null;
         chatSprite = null;
         accountSprite = null;
         sidebarTag = null;
         defaultSprite = null;
         menuSprite = null;
         labelSprite = null;
         loginSprite = null;
         cameraShakeEnabled = null;
         errorSprite = null;
         overlaySprite = null;
         dirtyBuffer = null;
         interfaceTag = null;
      } catch (RuntimeException ex) {
         // Wraps the failure with a short method tag and the argument value so it can be traced.
         throw ErrorWrapper.wrapException(ex, "cd.J(" + redraw + ')');
      }
   }

   /**
    * Walks the pending AmbientSound list and adjusts each sound's looping stream and one-shot
    * random stream from the distance between (x, y) and the sound's box. Streams are removed when
    * the sound is out of range, on another plane, or the area volume is zero. Elapsed time counts
    * down the delay between random sounds.
    */
   static final void updateAmbientSounds(int plane, int elapsed, byte marker, int x, int y) {
      int i = client.flowFlag;

      try {
         AmbientSound sound = (AmbientSound)ResourceQueues.pending.first(-14156);
         // Any marker above -124 reallocates every region tile array through allocateRegionArrays.
         if(marker > -124) {
            allocateRegionArrays(0);
         }

         while(sound != null) {
            // Entries with neither a looping sound id nor a random id list are skipped.
            if(sound.soundId != -1 || sound.randomSoundIds != null) {
               update: {
                  int distance = 0;
                  // Distance is how far the point lies outside the box, summed per axis, and is
                  // zero inside it. With flowFlag zero, at most one side of each axis contributes.
                  if(x > sound.maxX) {
                     distance += x - sound.maxX;
                  }

                  if(x < sound.minX && (x <= sound.maxX || i != 0)) {
                     distance += sound.minX - x;
                  }

                  if(y > sound.maxY) {
                     distance += y - sound.maxY;
                  } else if(sound.minY > y) {
                     distance += sound.minY - y;
                     if(i != 0) {
                        distance += y - sound.maxY;
                     }
                  }

                  // Beyond range+64, silent area or a plane mismatch removes both streams from the
                  // mixer. With flowFlag zero, the sound is then left alone until it comes back in
                  // range.
                  if(distance - 64 > sound.range || CameraState.areaVolume == 0 || ~plane != ~sound.plane) {
                     if(sound.loopStream != null) {
                        AudioMixer.mixer.remove(sound.loopStream);
                        sound.loopStream = null;
                     }

                     if(sound.randomStream == null) {
                        break update;
                     }

                     AudioMixer.mixer.remove(sound.randomStream);
                     sound.randomStream = null;
                     if(i == 0) {
                        break update;
                     }
                  }

                  // The first 64 units outside the box count as zero, so the sound plays at full
                  // volume close to its edge.
                  distance -= 64;
                  if(~distance > -1) {
                     distance = 0;
                  }

                  // Linear falloff, which needs a nonzero range as divisor. For range 128,
                  // areaVolume 255 and raw distance 128: 128-64=64, so (128-64)*255/128 = 127.
                  int volume = (sound.range - distance) * CameraState.areaVolume / sound.range;
                  if(sound.loopStream != null) {
                     sound.loopStream.setVolume(volume);
                  }

                  // Starts the loop only for a sound id of zero or more; ~soundId <= -1 is soundId
                  // >= 0. If the effect is not loaded yet, loopStream stays null and the next call
                  // retries.
                  if((sound.loopStream == null || i != 0) && ~sound.soundId <= -1) {
                     SoundEffect effect = SoundEffect.load(StreamLoader.cachedHash, sound.soundId, 0);
                     if(effect != null) {
                        ToneMixer stream = ToneMixer.fromSample(effect.decode().resample(AudioConfig.resampler), 100, volume);
                        // Loop count -1 for the ambient loop, against 0 for the one-shot random
                        // sounds further down.
                        stream.setLoopCount(-1);
                        AudioMixer.mixer.add(stream);
                        sound.loopStream = stream;
                     }
                  }

                  if(sound.randomStream == null) {
                     if(sound.randomSoundIds == null) {
                        break update;
                     }

                     // The delay counts down only while no random stream is playing; a value of
                     // zero or below triggers the next pick.
                     sound.delay -= elapsed;
                     if(sound.delay > 0) {
                        break update;
                     }

                     // Uniform pick over the id list, since Math.random() is below 1 and the cast
                     // truncates.
                     int index = (int)(Math.random() * (double)sound.randomSoundIds.length);
                     SoundEffect effect = SoundEffect.load(StreamLoader.cachedHash, sound.randomSoundIds[index], 0);
                     // On a failed load the delay stays at zero or below, so the pick is retried
                     // on the next call.
                     if(effect == null) {
                        break update;
                     }

                     ToneMixer stream = ToneMixer.fromSample(effect.decode().resample(AudioConfig.resampler), 100, volume);
                     stream.setLoopCount(0);
                     AudioMixer.mixer.add(stream);
                     sound.randomStream = stream;
                     // New delay in [minDelay, maxDelay); for example 100 and 300 give 100..299.
                     sound.delay = sound.minDelay + (int)((double)(sound.maxDelay - sound.minDelay) * Math.random());
                     if(i == 0) {
                        break update;
                     }
                  }

                  // Keeps the playing one-shot at the current distance volume. Clearing it once
                  // finished lets the delay countdown resume.
                  sound.randomStream.setVolume(volume);
                  if(sound.randomStream.isFinished()) {
                     sound.randomStream = null;
                  }
               }
            }

            sound = (AmbientSound)ResourceQueues.pending.next(true);
         }

         ++missingSoundCount;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "cd.P(" + plane + ',' + elapsed + ',' + marker + ',' + x + ',' + y + ')');
      }
   }

   /**
    * The archive ends with a 2-byte sprite count n. Before the count sits a 7+8n byte trailer: two
    * shorts, a palette-size byte, then four blocks of n shorts. Palette colours of 3 bytes each
    * sit just before that trailer, and pixel data runs from offset 0. With n=2, the trailer starts
    * at length-23.
    */
   static final void decodeSprites(byte marker, byte[] data) {
      try {
         ++mapLoadCount;
         ByteReader buffer = new ByteReader(data);
         buffer.position = -2 + data.length;
         // The count sizes all five per-sprite arrays allocated next, which replace any earlier
         // contents.
         ClientSettings.spriteCount = buffer.readUnsignedShortBig((byte)-120);
         SpriteCache.spriteWidths = new int[ClientSettings.spriteCount];
         EntityRegistry.spritePixels = new byte[ClientSettings.spriteCount][];
         Cursor.spriteOffsetsX = new int[ClientSettings.spriteCount];
         SoundRegistry.spriteOffsetY = new int[ClientSettings.spriteCount];
         regionHeights = new int[ClientSettings.spriteCount];
         // Start of the trailer: 7 bytes for the two shorts, palette byte and count, plus 8 bytes
         // (four shorts) per sprite.
         buffer.position = -7 + data.length + -(8 * ClientSettings.spriteCount);
         Config.spriteFullWidth = buffer.readUnsignedShortBig((byte)-88);
         int unusedQuotient = 50 / ((marker + 46) / 59);
         RenderHelper.lastWidth = buffer.readUnsignedShortBig((byte)32);
         // The stored byte is the palette size minus one, so the palette holds 1..256 entries.
         int paletteSize = 1 + (0xff & buffer.readUnsignedByte(-1025));

         int index;
         // The four blocks are read in the order x offsets, y offsets, heights, widths; swapping
         // loops would misassign every field.
         for(index = 0; index < ClientSettings.spriteCount; ++index) {
            Cursor.spriteOffsetsX[index] = buffer.readUnsignedShortBig((byte)-87);
         }

         for(index = 0; index < ClientSettings.spriteCount; ++index) {
            SoundRegistry.spriteOffsetY[index] = buffer.readUnsignedShortBig((byte)40);
         }

         for(index = 0; index < ClientSettings.spriteCount; ++index) {
            regionHeights[index] = buffer.readUnsignedShortBig((byte)51);
         }

         for(index = 0; index < ClientSettings.spriteCount; ++index) {
            SpriteCache.spriteWidths[index] = buffer.readUnsignedShortBig((byte)-91);
         }

         // The palette sits just before the trailing header; entry 0 stays transparent
         buffer.position = 3 - paletteSize * 3 + data.length + (-7 - 8 * ClientSettings.spriteCount);
         // Only paletteSize-1 colours are stored, so they end exactly where the trailer begins.
         // With paletteSize 4 and n=2, reading starts at length-23-9.
         InputHandler.keyCodes = new int[paletteSize];

         for(index = 1; index < paletteSize; ++index) {
            InputHandler.keyCodes[index] = buffer.readMediumSigned((byte)-128);
            // ~v == -1 means v == 0. A decoded zero colour becomes 1, so only entry 0 holds zero.
            if(~InputHandler.keyCodes[index] == -1) {
               InputHandler.keyCodes[index] = 1;
            }
         }

         buffer.position = 0;

         // Each sprite takes one encoding byte followed by width*height palette indices, back to
         // back from offset 0.
         for(index = 0; index < ClientSettings.spriteCount; ++index) {
            int width = SpriteCache.spriteWidths[index];
            int height = regionHeights[index];
            int size = width * height;
            byte[] pixels = new byte[size];
            EntityRegistry.spritePixels[index] = pixels;
            int encoding = buffer.readUnsignedByte(-1025);
            // Encoding 0 stores rows in order; encoding 1 stores columns. Any other value reads no
            // pixel bytes and leaves the array zero-filled.
            if(encoding == 0) {
               for(int pos = 0; pos < size; ++pos) {
                  pixels[pos] = buffer.readByte((byte)-108);
               }
            }

            if(encoding == 1) {
               for(int x = 0; x < width; ++x) {
                  for(int y = 0; y < height; ++y) {
                     // Each column is read top to bottom and placed at its row-major index.
                     pixels[y * width + x] = buffer.readByte((byte)-108);
                  }
               }
            }
         }
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "cd.H(" + marker + ',' + (data != null?"{...}":"null") + ')');
      }
   }

   /**
    * Builds one frame. It adds players and NPCs to the scene, updates projectiles and spot
    * animations, and places the camera unless a custom camera is active. It then chooses a plane,
    * jitters the camera per enabled shake axis, and draws the scene, overhead text, effects,
    * cursor marker and optional overlay. Finally it restores the five camera values so the shake
    * never accumulates across frames.
    */
   static final void renderScene(int marker) {
      int i = client.flowFlag;

      try {
         ++RegionData.renderCount;
         // Players and NPCs are each added twice, first with true and then with false.
         AmbientSound.addPlayersToScene(true, 32);
         MobList.addNpcsToScene(true, 118);
         ++ticksElapsed;
         AmbientSound.addPlayersToScene(false, 32);
         MobList.addNpcsToScene(false, -35);
         ClientRuntime.updateProjectiles((byte)-127);
         ViewState.updateSpotAnimations(false);
         if(!MenuOptions.customCamera) {
            int pitch = Globals.cameraPitch;
            // Pitch is raised to at least cameraLift/256, and with axis-4 shake on, to at least
            // amplitude+128.
            if(CollisionMap.cameraLift / 256 > pitch) {
               pitch = CollisionMap.cameraLift / 256;
            }

            if(cameraShakeEnabled[4] && ShakeData.shakeAmplitude[4] + 128 > pitch) {
               pitch = ShakeData.shakeAmplitude[4] + 128;
            }

            // Masking with 2047 keeps yaw in 0..2047, wrapping sums past the top.
            int yaw = MinimapState.rotationOffset + MinimapState.yaw & 2047;
            // Camera height is the local entity's tile height minus 50, and distance grows with
            // pitch. Pitch 128 gives 600+384 = 984.
            SceneSetup.setCamera(-50 + Interpolator.getTileHeight(Camera.plane, MapRenderer.localEntity.fineX, MapRenderer.localEntity.fineY, (byte)-59), 600 + pitch * 3, Projection.focusX, yaw, ViewState.focusY, pitch, 23326);
         }

         int plane;
         if(!MenuOptions.customCamera) {
            // A nonzero flowFlag overrides the visible plane with the cutscene plane, which custom
            // cameras always use.
            plane = RoofState.getVisiblePlane(-94);
            if(i != 0) {
               plane = CutsceneState.getCutscenePlane(0);
            }
         } else {
            plane = CutsceneState.getCutscenePlane(0);
         }

         // Saved before the shake loop changes them; they are written back only after
         // PostRender.finish.
         int savedY = PacketHandler.centerZ;
         int savedX = ViewState.cameraX;
         int savedZ = HeightState.cameraZ;
         int savedPitch = SidebarState.cameraPitch;
         int savedYaw = YawState.cameraYaw;

         // Camera shake: random jitter plus a sine wave per axis, undone after rendering
         for(int axis = 0; ~axis > -6; ++axis) {
            if(cameraShakeEnabled[axis]) {
               int offset = (int)(-InputHandler.pressedKeys[axis] + (1 + InputHandler.pressedKeys[axis] * 2) * Math.random() + Math.sin((double)HuffmanCodec.shakeCycle[axis] / 100.0D * (double)Drawing.shakeSpeed[axis]) * (double)ShakeData.shakeAmplitude[axis]);
               if(~axis == -4) {
                  YawState.cameraYaw = YawState.cameraYaw + offset & 2047;
               }

               if(~axis == -3) {
                  PacketHandler.centerZ += offset;
               }

               if(axis == 4) {
                  // Pitch stays within 128..383; for example 380 + 10 is clamped to 383.
                  SidebarState.cameraPitch += offset;
                  if(~SidebarState.cameraPitch > -129) {
                     SidebarState.cameraPitch = 128;
                  }

                  if(SidebarState.cameraPitch > 383) {
                     SidebarState.cameraPitch = 383;
                  }
               }

               if(axis == 1) {
                  HeightState.cameraZ += offset;
               }

               if(~axis == -1) {
                  ViewState.cameraX += offset;
               }
            }
         }

         Raster2.clearPixels();
         Model.mouseY = EntityRegistry.mouseY - 4;
         Model.mouseX = -4 + TextFactory.mouseX;
         // Resetting the pick count and enabling picking before drawScene lets models drawn this
         // frame register against the mouse position, offset by 4 on each axis.
         Model.pickCount = 0;
         Model.pickingActive = true;
         Raster2.resetClip();
         Camera.scene.drawScene(ViewState.cameraX, HeightState.cameraZ, PacketHandler.centerZ, SidebarState.cameraPitch, YawState.cameraYaw, plane);
         Camera.scene.flushDeferred();
         GameUi.drawOverheads(3);
         ChatOverlay.drawTextEffects(2);
         ((ActorManager)Rasterizer3D.textureProvider).animate(114, BaseSprite.scrollStep);
         Overlay.drawCursorMarker((byte)-115);
         // ~count == -1 means count == 0, so the overlay flag drops when nothing is open.
         if(OverlayState.showOverlay && ~InterfaceCounter.countOpen(true, false, 0) == -1) {
            OverlayState.showOverlay = false;
         }

         int unusedQuotient = -121 / ((marker + 7) / 62);
         // The overlay is drawn on a cleared raster with a full clip, after the scene and effects.
         if(OverlayState.showOverlay) {
            Raster2.clearPixels();
            Raster2.resetClip();
            InterfaceRenderer.drawInterface(false, (byte)124, MouseInput.overlayComponent, null);
         }

         PostRender.finish(false);
         PacketHandler.centerZ = savedY;
         ViewState.cameraX = savedX;
         YawState.cameraYaw = savedYaw;
         HeightState.cameraZ = savedZ;
         SidebarState.cameraPitch = savedPitch;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "cd.I(" + marker + ')');
      }
   }

   /**
    * Builds the animated model for this widget id and parameter. Any marker other than 1536 also
    * clears the cached password text node.
    */
   final Model getModel(int marker) {
      try {
         ++redrawCount;
         if(marker != 1536) {
            cachedSprite = null;
         }

         Model model = AnimationSet.get(this.widgetId, 1).buildAnimated(true, this.widgetParam, true);
         return model;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "cd.K(" + marker + ')');
      }
   }

   /**
    * Redraws the top strip (tabs 0..6) and bottom strip (tabs 7..13) into their buffers, then
    * paints both onto the game canvas. A tab's highlight or icon appears only if its tabInterfaces
    * entry is not -1. tabInterfaces must hold at least 14 entries, and selectedTab must index it.
    */
   static final void drawDirtyWidgets(boolean drawTabs, int[] tabInterfaces, int hiddenTab, int selectedTab, byte marker) {
      try {
         SidebarState.topTabArea.makeTarget(55);
         ++sceneCounter;
         Sprites.baseImage.drawClipped(0, 0);
         if(drawTabs) {
            // ~v != 0 means v != -1: the selected tab gets its highlight only when it has an
            // interface.
            if(~tabInterfaces[selectedTab] != 0) {
               if(~selectedTab == -1) {
                  GameState.baseImage.drawClipped(22, 10);
               }

               if(~selectedTab == -2) {
                  InputBuffer.redstoneImage.drawClipped(54, 8);
               }

               if(~selectedTab == -3) {
                  InputBuffer.redstoneImage.drawClipped(82, 8);
               }

               if(selectedTab == 3) {
                  Stones.stoneImage.drawClipped(110, 8);
               }

               if(~selectedTab == -5) {
                  CameraState.redstoneCopy.drawClipped(153, 8);
               }

               if(~selectedTab == -6) {
                  CameraState.redstoneCopy.drawClipped(181, 8);
               }

               if(selectedTab == 6) {
                  sidebarTag.drawClipped(209, 9);
               }
            }

            // Icons are skipped for the hidden tab, which lets a caller blank one tab's icon.
            if(~tabInterfaces[0] != 0 && hiddenTab != 0) {
               SideIcons.tabIcons[0].drawClipped(29, 13);
            }

            if(tabInterfaces[1] != -1 && hiddenTab != 1) {
               SideIcons.tabIcons[1].drawClipped(53, 11);
            }

            if(~tabInterfaces[2] != 0 && ~hiddenTab != -3) {
               SideIcons.tabIcons[2].drawClipped(82, 11);
            }

            if(tabInterfaces[3] != -1 && hiddenTab != 3) {
               SideIcons.tabIcons[3].drawClipped(115, 12);
            }

            if(~tabInterfaces[4] != 0 && ~hiddenTab != -5) {
               SideIcons.tabIcons[4].drawClipped(153, 13);
            }

            if(tabInterfaces[5] != -1 && ~hiddenTab != -6) {
               SideIcons.tabIcons[5].drawClipped(180, 11);
            }

            if(~tabInterfaces[6] != 0 && hiddenTab != 6) {
               SideIcons.tabIcons[6].drawClipped(208, 13);
            }
         }

         Layout.bottomTabArea.makeTarget(55);
         Overlays.baseImage.drawClipped(0, 0);
         // Any marker but 35 sets resetFlag to -2 as a side effect.
         if(marker != 35) {
            resetFlag = -2;
         }

         if(drawTabs) {
            if(~tabInterfaces[selectedTab] != 0) {
               if(selectedTab == 7) {
                  interfaceTag.drawClipped(42, 0);
               }

               if(~selectedTab == -9) {
                  Overlays.flippedCopy.drawClipped(74, 0);
               }

               if(selectedTab == 9) {
                  Overlays.flippedCopy.drawClipped(102, 0);
               }

               if(~selectedTab == -11) {
                  MapView.flippedStone.drawClipped(130, 1);
               }

               if(~selectedTab == -12) {
                  Locations.rotatedCopy.drawClipped(173, 0);
               }

               if(selectedTab == 12) {
                  Locations.rotatedCopy.drawClipped(201, 0);
               }

               if(selectedTab == 13) {
                  Config.rotatedCopy.drawClipped(229, 0);
               }
            }

            // Bottom icons are offset by one: tabs 8..13 use tabIcons[7..12], and tab 7 draws no
            // icon here.
            if(tabInterfaces[8] != -1 && ~hiddenTab != -9) {
               SideIcons.tabIcons[7].drawClipped(74, 2);
            }

            if(tabInterfaces[9] != -1 && ~hiddenTab != -10) {
               SideIcons.tabIcons[8].drawClipped(102, 3);
            }

            if(~tabInterfaces[10] != 0 && ~hiddenTab != -11) {
               SideIcons.tabIcons[9].drawClipped(137, 4);
            }

            if(~tabInterfaces[11] != 0 && hiddenTab != 11) {
               SideIcons.tabIcons[10].drawClipped(174, 2);
            }

            if(~tabInterfaces[12] != 0 && ~hiddenTab != -13) {
               SideIcons.tabIcons[11].drawClipped(201, 2);
            }

            if(tabInterfaces[13] != -1 && ~hiddenTab != -14) {
               SideIcons.tabIcons[12].drawClipped(226, 2);
            }
         }

         try {
            // Any failure while painting, including a missing graphics context, falls back to
            // asking the canvas to repaint.
            Graphics graphics = PendingQueue.gameCanvas.getGraphics();
            SidebarState.topTabArea.paintBuffer(160, 516, (byte)-12, graphics);
            Layout.bottomTabArea.paintBuffer(466, 496, (byte)-12, graphics);
         } catch (Exception ex) {
            PendingQueue.gameCanvas.repaint();
         }

      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "cd.O(" + drawTabs + ',' + (tabInterfaces != null?"{...}":"null") + ',' + hiddenTab + ',' + selectedTab + ',' + marker + ')');
      }
   }

   /**
    * Replaces every region tile array with a fresh zero-filled one: four planes of 104x104 for
    * tile bytes, 105x105 for the three grids, and 104-length blend rows. A marker above -44 first
    * recurses once with -44, which does not recurse again, so that call allocates everything
    * twice.
    */
   static final void allocateRegionArrays(int marker) {
      try {
         // lowestPlane is set to 99 before any array is allocated.
         PlaneState.lowestPlane = 99;
         if(marker > -44) {
            allocateRegionArrays(-44);
         }

         Layout.pathDistances = new int[105][105];
         RegionData.tileUnderlays = new byte[4][104][104];
         BlendArrays.blendHue = new int[104];
         TileHeights.values = new int[4][105][105];
         IndexedImage.blendSaturation = new int[104];
         Buffer.overlayTypes = new byte[4][104][104];
         ShadowMap.shadowGrid = new byte[4][105][105];
         SceneFlags.tileFlags = new byte[4][104][104];
         Renderable.blendLightness = new int[104];
         HuffmanCodec.tileFlags = new byte[4][104][104];
         BlendDivisors.blendHueDivisor = new int[104];
         SceneSetup.blendDirectionTracker = new int[104];
         ++regionLoadCount;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "cd.Q(" + marker + ')');
      }
   }

   static {
      // Several fields alias one node. mainSprite shares the node built for cachedSprite;
      // primaryText and cameraTarget share defaultSprite. Six fields share messageSprite, and
      // hoverSprite shares labelSprite, so clearing one alias leaves the others set.
      friendsLabel = TextFactory.create(-122, "Lade Freunde)2Liste)3)3)3");
      resetFlag = 0;
      cachedSprite = TextFactory.create(105, "Password: ");
      mainSprite = cachedSprite;
      defaultSprite = TextFactory.create(-91, "K");
      primaryText = defaultSprite;
      cameraTarget = defaultSprite;
      // The dirty queue is created with 30 as its constructor argument.
      dirtyBuffer = new PendingQueue(30);
      pendingCount = 0;
      labelSprite = TextFactory.create(96, "glow3:");
      messageSprite = TextFactory.create(-84, "Please try using a different world)3");
      menuSprite = messageSprite;
      sceneSprite = messageSprite;
      chatSprite = messageSprite;
      titleSprite = messageSprite;
      loginSprite = messageSprite;
      overlaySprite = messageSprite;
      // Every shake axis starts disabled, so renderScene adds no jitter until a flag is set.
      cameraShakeEnabled = new boolean[5];
      errorSprite = TextFactory.create(126, "Ung-Ultiges Anmelde)2Paket)3");
      tagSprite = TextFactory.create(-82, "@cr1@");
      accountSprite = TextFactory.create(126, "Wir vermuten ihr Spielkonto wurde gestohlen");
      hoverSprite = labelSprite;
   }
}
