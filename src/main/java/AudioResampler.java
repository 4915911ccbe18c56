/**
 * Converts buffers of signed 8-bit samples from one rate to another with a fixed 14-tap filter.
 * The class also holds static menu, cache and font helpers that share its counters. The
 * constructor builds one filter row per phase. resample walks the input and spreads each sample
 * over 14 output slots, using the row for the current phase, and scaleCount and scaleRate map
 * lengths and positions with the same rate ratio. When the constructor gets equal rates, no table
 * is built, the rate-dependent branches are skipped and values pass through as given. Every method
 * wraps a RuntimeException through ErrorWrapper.wrapException, with a tag naming the call and its
 * arguments.
 */
final class AudioResampler {
   static int flushCount = 0;
   static int menuCount = 0;
   private int[][] filterTable;
   static int resampleCount = 0;
   static StringNode redLabel = TextFactory.create(-60, "red:");

   final static void flushAll(boolean skipReset) {
      try {
         ++flushCount;
         // The stream is closed before the field is cleared, and the null check turns this step
         // into a no-op on a later call.
         if (null != ClientState.stream) {
            ClientState.stream.close(1);
            ClientState.stream = null;
         }

         MenuOptions.resetAllCaches((byte) -123);
         Camera.scene.reset();

         // Assumes Renderable.collisionMaps holds at least four caches.
         for (int i = 0; i < 4; i++) {
            Renderable.collisionMaps[i].initBorderFlags((byte) 126);
         }

         // The collection is requested only after the caches, the scene and the collision maps
         // have been reset, so the data they dropped can be reclaimed.
         System.gc();
         Setup.reset(19405, 10);
         Flag.selectedIndex = -1;
         FlagMarker.spriteFlag = 0;
         // A true skipReset keeps SceneState.z and the ByteReader entries and skips resetFocus;
         // every step above this one runs either way.
         if (!skipReset) {
            SceneState.z = 0;
            ByteReader.clearEntries(-6983);
            NetworkClient.resetFocus(false, 10);
         }
      } catch (RuntimeException e) {
         throw ErrorWrapper.wrapException(e, "md.F(" + skipReset + ')');
      }
   }

   final byte[] resample(byte[] samples, int check) {
      try {
         if (check != 0) {
            this.outputRate = -26;
         }

         if (this.filterTable != null) {
            // Output holds inputRate/outputRate slots per input sample plus 14 more, so the last
            // sample's taps, written up to outputPos+13, stay in bounds; the long casts keep the
            // product from overflowing int. With reduced rates outputRate 1 and inputRate 2, 100
            // samples give 214 slots.
            int outputLength = (int)((long)this.inputRate * (long)samples.length / (long)this.outputRate) - -14;
            int[] accum = new int[outputLength];
            int phase = 0;
            int outputPos = 0;

            for (int i = 0; i < samples.length; ++i) {
               byte sample = samples[i];
               // phase stays in 0..outputRate-1 and picks the filter row for this sample's
               // fractional output position.
               int[] filter = this.filterTable[phase];

               for (int tap = 0; tap < 14; ++tap) {
                  accum[outputPos - -tap] += sample * filter[tap];
               }

               // Fixed-point stepping: phase accumulates inputRate, each whole multiple of
               // outputRate moves outputPos on, and the remainder is kept. With outputRate 3 and
               // inputRate 2, successive samples use phases 0, 2, 1, 0 at outputPos 0, 0, 1, 2.
               int nextPhase = phase + this.inputRate;
               int step = nextPhase / this.outputRate;
               outputPos += step;
               phase = nextPhase - this.outputRate * step;
            }

            // A new array replaces the local reference; the caller's input array is not written
            // to.
            samples = new byte[outputLength];

            for (int i = 0; i < outputLength; ++i) {
               // Taps are scaled by 65536, so adding 32768 and shifting right rounds back to
               // sample scale. Java uses only the low five bits of the shift distance, which here
               // give 16. An accumulated 1310720 gives (32768+1310720)>>16 = 20.
               int value = 32768 + accum[i] >> -2044863408;
               if (value < -128) {
                  samples[i] = -128;
               } else if (~value < -128) {
                  samples[i] = 127;
               } else {
                  samples[i] = (byte)value;
               }
            }
         }

         ++resampleCount;
         return samples;
      } catch (RuntimeException e) {
         throw ErrorWrapper.wrapException(e, "md.D(" + (samples != null?"{...}":"null") + ',' + check + ')');
      }
   }

   private int outputRate;

   final int scaleCount(int count, byte check) {
      try {
         if (check != 102) {
            flushSources(0);
         }
         ++counter;
         // Uses the same ratio as the buffer length in resample but without the 14 padding slots;
         // the long casts stop inputRate*count from overflowing before the division.
         return this.filterTable != null?(int)((long)this.inputRate * (long)count / (long)this.outputRate):count;
      } catch (RuntimeException e) {
         throw ErrorWrapper.wrapException(e, "md.H(" + count + ',' + check + ')');
      }
   }

   final static BitmapFont createSource(byte check) {
      try {
         if (check != -13) {
            return null;
         }

         // The font is built before releaseSpriteBuffers runs, so it reads these five static
         // arrays as they stand before that call.
         BitmapFont snapshot = new BitmapFont(SoundRegistry.spriteOffsetY, SceneRenderer.regionHeights, SpriteCache.spriteWidths, InputHandler.keyCodes, EntityRegistry.spritePixels);
         ++buildCount;
         NetworkClient.releaseSpriteBuffers(71);
         return snapshot;
      } catch (RuntimeException e) {
         throw ErrorWrapper.wrapException(e, "md.E(" + check + ')');
      }
   }

   static Archive sourceA = null;
   static StringNode waveTag = TextFactory.create(-98, "wave:");
   static int scaleTotal = 0;
   private int inputRate;

   final static void flushSources(int check) {
      try {
         FileCache.cacheBuffer.drainQueue(-1);
         if (check < 57) {
            flushSources(-68);
         }

         ++sinkTotal;
      } catch (RuntimeException e) {
         throw ErrorWrapper.wrapException(e, "md.C(" + check + ')');
      }
   }

   final int scaleRate(int value, byte check) {
      try {
         if (check != -23) {
            redLabel = null;
         }

         int result = value;
         if (null != this.filterTable) {
            result = (int)((long)value * (long)this.inputRate / (long)this.outputRate) + 6;
         }

         ++scaleTotal;
         return result;
      } catch (RuntimeException e) {
         throw ErrorWrapper.wrapException(e, "md.B(" + value + ',' + check + ')');
      }
   }

   public static void clearFields(int check) {
      try {
         // The first five fields are cleared on every call; the last four only when check is below
         // -49.
         sourceA = null;
         waveTag = null;
         pendingLabel = null;
         waveLabel = null;
         archive = null;
         if (check >= -49) {
            return;
         }

         spaceLabel = null;
         redLabel = null;
         activeLabel = null;
         tapBuffer = null;
      } catch (RuntimeException e) {
         throw ErrorWrapper.wrapException(e, "md.G(" + check + ')');
      }
   }

   static int buildCount = 0;

   // splits the query into lower-case words and collects the entries whose names contain all of them
   static final void buildPathList(int check, StringNode query) {
      try {
         if (check != -1) {
            return;
         }

         ++menuCount;
         // A null or empty query only resets the result count.
         if (query != null && query.length(-123) != 0) {
            // Room for 100 words; a longer query throws ArrayIndexOutOfBoundsException, which the
            // catch wraps.
            StringNode[] words = new StringNode[100];
            StringNode remaining = query;
            int wordCount = 0;

            while (true) {
               // Each piece up to the next space (char 32) is trimmed and kept only if non-empty,
               // since ~length < -1 means length > 0. Runs of spaces therefore add no words: "
               // red  hat" yields red and hat.
               int space = remaining.indexOfChar(32, 3557);
               if (-1 == space) {
                  remaining = remaining.trim(11083);
                  if (~remaining.length(-123) < -1) {
                     words[wordCount++] = remaining.toByteArrayLower((byte)46);
                  }
                  break;
               }

               StringNode word = remaining.copyRange(space, (byte)116, 0).trim(11083);
               if (~word.length(-123) < -1) {
                  words[wordCount++] = word.toByteArrayLower((byte)46);
               }

               remaining = remaining.substringFrom(1 + space, -123);
            }

            Cursor.resultCount = 0;

            // If the query held only spaces, wordCount stays 0 and every entry with bodyPart -1
            // and a non-null ownerSprite matches. Words and names are both lower-cased, so
            // matching ignores case.
            for (int i = 0; i < MapRenderer.adCount; i++) {
               ModelDefinition definition = AnimationSet.get(i, 1);
               if (definition.bodyPart == -1 && null != definition.ownerSprite) {
                  StringNode name = definition.ownerSprite.toByteArrayLower((byte) 46);

                  int matched = 0;
                  // matched counts the leading words found in the name and stops at the first
                  // miss. Reaching wordCount therefore means every word occurs somewhere in the
                  // name, in any order.
                  while (matched < wordCount && name.indexOf(-34, words[matched]) != -1) {
                     ++matched;
                  }

                  if (matched >= wordCount) {
                     // Results go into pendingMessages and resultIds in parallel at the same
                     // index; the scan ends once the messages array is full.
                     InputHandler.pendingMessages[Cursor.resultCount] = name;
                     EntityRegistry.resultIds[Cursor.resultCount] = i;
                     ++Cursor.resultCount;
                     if (InputHandler.pendingMessages.length <= Cursor.resultCount) {
                        return;
                     }
                  }
               }
            }

         } else {
            Cursor.resultCount = 0;
         }
      } catch (RuntimeException e) {
         throw ErrorWrapper.wrapException(e, "md.A(" + check + ',' + (query != null?"{...}":"null") + ')');
      }
   }

   static int sinkTotal = 0;
   static StringNode spaceLabel = TextFactory.create(40, " ");
   static StringNode pendingLabel = null;
   static int[] tapBuffer = null;
   /**
    * Static fields initialise in textual order, so waveLabel, and activeLabel below, take the
    * objects already assigned to waveTag and redLabel; nulling one field later leaves the other
    * set.
    */
   static StringNode waveLabel = waveTag;
   static Archive archive;
   static int counter;
   static int pendingCount;

   static StringNode activeLabel = redLabel;

   // windowed-sinc filter table: one row of 14 taps per output phase
   AudioResampler(int outputRate, int inputRate) {
      try {
         if (outputRate != inputRate) {
            // Both rates are divided by the value from EntityRegistry.gcd before use, so the table
            // needs only as many rows as the reduced outputRate.
            int divisor = EntityRegistry.gcd(inputRate, outputRate, true);
            outputRate /= divisor;
            this.outputRate = outputRate;
            this.filterTable = new int[outputRate][14];
            inputRate /= divisor;
            this.inputRate = inputRate;

            for (int phase = 0; phase < outputRate; ++phase) {
               int[] filter = this.filterTable[phase];
               // center = 6 + phase/outputRate lies in [6,7). So start is always 0, and end is 13
               // for phase 0 and 14 otherwise, which leaves tap 13 of row 0 at 0.
               double center = 6.0D + (double)phase / (double)outputRate;
               int start = (int)Math.floor(-7.0D + center + 1.0D);
               if (start < 0) {
                  start = 0;
               }

               int end = (int)Math.ceil(7.0D + center);
               if (end > 14) {
                  end = 14;
               }

               double scale = (double)inputRate / (double)outputRate;

               for (int tap = start; tap < end; ++tap) {
                  // Each weight is inputRate/outputRate times the sinc of the tap's distance from
                  // center; an x within 1e-4 of zero keeps the plain scale, which avoids dividing
                  // by zero.
                  double weight = scale;
                  double x = 3.141592653589793D * (-center + (double)tap);
                  if (x < -1.0E-4D || x > 1.0E-4D) {
                     weight *= Math.sin(x) / x;
                  }

                  double angle = 0.2243994752564138D * (-center + (double)tap);
                  // A 0.54 + 0.46·cos window tapers the outer taps. The product is scaled by 65536
                  // and rounded. Tap 6 of row 0 sits at the centre, so with scale 2 it gets
                  // 131072.
                  double window = 0.54D + 0.46D * Math.cos(angle);
                  filter[tap] = (int)Math.floor(65536.0D * window * weight + 0.5D);
               }
            }
         }

      } catch (RuntimeException e) {
         throw ErrorWrapper.wrapException(e, "md.<init>(" + outputRate + ',' + inputRate + ')');
      }
   }

   static int sinkCount = 0;

   static int actionCount;
}
