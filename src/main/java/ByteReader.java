/*
 * Reads and writes numbers, strings and byte runs in a byte array at a moving cursor, for building
 * and parsing binary messages. It also has static helpers that turn an entity toward its target
 * and release queued audio streams. Each instance method works on buffer at position and moves
 * position past the bytes it touches. A message must therefore be read back in the order it was
 * written, with the reader that matches each writer's byte order, sign and +128 or negation form.
 * Many methods check a mode argument, and an unexpected value takes a side branch or returns a
 * fixed number. Most methods rethrow any RuntimeException through ErrorWrapper.wrapException,
 * tagged with their arguments.
 */
import java.awt.Component;
import java.math.BigInteger;

class ByteReader extends BaseBuffer {
   /**
    * Static counters, shared by all instances, that methods bump as they run; several don't match
    * their method's name, e.g. writeHash bumps clearCalls and writeByte bumps writeByteAltCalls.
    */
   static int clearCalls;
   private static StringNode loginError;
   static int readByteCalls;
   static int readUnsignedByteAddCalls;
   static int writeIntOffsetCalls;
   static Archive sceneNode;
   static int writeTriByteCalls;
   static int readUnsignedByteNegCalls;
   static int spareCalls;
   /**
    * Index of the next byte to read or write. Nothing checks it against buffer.length, so running
    * past the end throws ArrayIndexOutOfBoundsException, which gets wrapped. decryptXtea restores
    * it afterward, and encryptRsa rewinds it to 0 before rewriting.
    */
   int position;
   static int readVarIntCalls;
   static int releaseCalls;
   static StringNode defaultText;
   static int readStringCalls;
   static int readIntCalls;
   static int readLongCalls;
   static int writeStreamCalls;
   static int detachCalls;
   static int readByteSubtractCalls;
   static int writeByteOffsetNegCalls;
   static int readBytesCalls;
   static int writeShortCalls;
   static int writeShortAddCalls;
   static int readBytesSubtractCalls;
   static int facingCalls;
   static int decryptCalls;
   static int writeByteBackCalls;
   static int writeLongCalls;
   static Sprite[] spriteCache;
   static int readShortSignedCalls;
   static int writeBytesArrayCalls;
   static int readSmartSignedCalls;
   static StringNode separatorText;
   static int readBytesOffsetCalls;
   static int readNegatedUnsignedByteCalls;
   static int writeShortLittleCalls;
   /**
    * Backing array; the byte[] constructor keeps the caller's array itself, so writes show up in
    * it.
    */
   byte[] buffer;
   static StringNode miscText;
   static int encryptRsaCalls;
   static int writeByteAltCalls;
   static int writeIntLittleCalls;
   static Archive cachedNode;
   static int writeByteOffsetCalls;
   static int readIntLittleCalls;
   static int writeMediumCalls;
   static int readSignedByteCalls;
   static int writeIntCalls;
   static StringNode loginErrorCopy;
   static int readUnsignedShortLittleAddCalls;
   static int writeNegatedByteCalls;
   static StringNode sideIconsText;
   static int readIntMixedAltCalls;
   static int readSmartCalls;
   static int readUnsignedByteCalls;
   static int readIntMixedCalls;
   static int readUnsignedShortAddCalls;
   static int readShortOffsetCalls;
   static int readMediumCalls;
   static int readShortLittleCalls;
   static int angle;
   static int readUShortBigCalls;
   static int unusedCalls;
   static boolean loggedIn;
   static int writeByteCalls;
   static int readMediumOffsetCalls;
   static int readByteOffsetCalls;

   /**
    * Returns the next byte negated and cast back to byte, undoing writeNegatedByte; stored -128
    * negates to 128, which the cast turns back into -128.
    */
   final byte readSignedByte(int mode) {
      try {
         ++readSignedByteCalls;
         if(mode > -40) {
            loginError = null;
         }

         return (byte)(-this.buffer[this.position++]);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.BA(" + mode + ')');
      }
   }

   final void writeByte(int mode, int value) {
      try {
         // Only mode -2 writes just the byte; any other mode first runs readMediumOffset, which
         // moves position three bytes forward.
         if(mode != -2) {
            this.readMediumOffset(-64);
         }

         ++writeByteAltCalls;
         // Keeps only the low 8 bits, so 300 is stored as 44.
         this.buffer[this.position++] = (byte)value;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.L(" + mode + ',' + value + ')');
      }
   }

   final void writeInt(int value, boolean valid) {
      try {
         ++writeIntCalls;
         // Big-endian: Java uses only the low five bits of an int shift distance, so these shifts
         // are 24, 16 and 8; 0x01020304 goes out as 01 02 03 04.
         this.buffer[this.position++] = (byte)(value >> -2127810696);
         this.buffer[this.position++] = (byte)(value >> -525298544);
         this.buffer[this.position++] = (byte)(value >> -1537075224);
         // writeHash and decryptXtea pass true, so the four bytes stay contiguous.
         if(!valid) {
            this.readBytes(87, -68, (byte[])null, -45);
         }

         this.buffer[this.position++] = (byte)value;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.KB(" + value + ',' + valid + ')');
      }
   }

   final long readLong(byte mode) {
      try {
         ++readLongCalls;
         if(mode != 1) {
            defaultText = null;
         }

         // Two big-endian ints, high first; masking with 4294967295L stops sign extension, so a
         // low half of 0xFFFFFFFF adds 4294967295 rather than -1.
         long high = (long)this.readIntMixed(false) & 4294967295L;
         long low = (long)this.readIntMixed(false) & 4294967295L;
         // A long shift keeps six bits of its distance, giving 32; writeLong writes the matching
         // eight bytes.
         return low + (high << -362707680);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.J(" + mode + ')');
      }
   }

   final void writeByteOffset(int value, int mode) {
      try {
         // High byte first (shift 8), then the low byte plus 128: 0x1234 becomes 12 B4, which
         // readUnsignedShortAdd reads back.
         this.buffer[this.position++] = (byte)(value >> 1599351592);
         ++writeByteCalls;
         this.buffer[this.position++] = (byte)(128 + value);
         if(mode == 16711680) {
            return;
         }

         this.writeBytes((byte[])null, 35, 118, -59);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.OA(" + value + ',' + mode + ')');
      }
   }

   final int readShort(byte mode) {
      try {
         // Big-endian short whose low byte was stored plus 128, as writeByteOffset writes it.
         this.position += 2;
         ++readShortSignedCalls;
         int value = ((this.buffer[this.position - 1] - 128 & 255) + (this.buffer[this.position - 2] << 309238984 & '\uff00'));
         // Values above 32767 wrap to negative: stored FF 7F gives low (127 - 128) & 255 = 255
         // plus high 0xFF00, which is 65535, so -1.
         if(value > 32767) {
            value -= 65536;
         }

         if(mode < 55) {
            miscText = null;
         }

         return value;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.PB(" + mode + ')');
      }
   }

   final int readUnsignedShort(byte mode) {
      try {
         ++readByteOffsetCalls;
         // A mode of -60 or more returns -108 without moving position; only smaller modes read.
         if(mode >= -60) {
            return -108;
         } else {
            this.position += 2;
            // Little-endian unsigned: 34 12 gives 0x1234.
            return (this.buffer[this.position - 2] & 255) + ((this.buffer[this.position - 1] & 255) << 294701800);
         }
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.NA(" + mode + ')');
      }
   }

   final void writeStream(int mode, StringNode text) {
      try {
         if(mode != 2) {
            this.buffer = null;
         }

         // position advances by the count copyTo returns, and the zero byte after the text ends
         // the string, as readString expects.
         this.position += text.copyTo(0, (byte)125, this.position, text.length(mode ^ -121), this.buffer);
         ++writeStreamCalls;
         this.buffer[this.position++] = 0;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.K(" + mode + ',' + (text != null?"{...}":"null") + ')');
      }
   }

   final void readBytesOffset(byte[] dest, int length, int start, int mode) {
      try {
         ++readBytesOffsetCalls;
         // index starts at the last slot and the loop counts down to start, each byte minus 128:
         // stream 80 01 with start 0 gives dest[1] = 0x00 and dest[0] = 0x81.
         int index = length + start - 1;

         // Fills the range from its end back to its start
         for(boolean skipCheck = client.flowFlag != 0; skipCheck || ~start >= ~index; --index) {
            dest[index] = (byte)(-128 + this.buffer[this.position++]);
            skipCheck = false;
         }

         // A mode from 36 to 124 makes the divisor zero, so ArithmeticException is thrown after
         // the copy.
         int check = -70 / ((80 - mode) / 45);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.KA(" + (dest != null?"{...}":"null") + ',' + length + ',' + start + ',' + mode + ')');
      }
   }

   final void writeNegatedByte(int value, boolean keep) {
      try {
         ++writeNegatedByteCalls;
         // Stores the negated low byte, e.g. 5 as FB; readSignedByte and readNegatedUnsignedByte
         // undo it.
         this.buffer[this.position++] = (byte)(-value);
         if(keep) {
            return;
         }

         sideIconsText = null;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.W(" + value + ',' + keep + ')');
      }
   }

   final int readIntLittleEndian(int mode) {
      try {
         // Any mode but 29943 first consumes a two-byte short through readShort.
         if(mode != 29943) {
            this.readShort((byte)42);
         }

         this.position += 4;
         ++readIntCalls;
         // Little-endian int (shifts reduce to 16, 24 and 8): 04 03 02 01 gives 0x01020304, the
         // order writeIntLittle writes.
         return (16711680 & this.buffer[this.position - 2] << 1353982480) + ((255 & this.buffer[this.position - 1]) << -1891499944)
                 + ((this.buffer[this.position - 3] & 255) << 1841594664) + (255 & this.buffer[this.position - 4]);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.HA(" + mode + ')');
      }
   }

   final int readVarInt(int mode) {
      try {
         // The first byte is consumed before the mode check, so a wrong mode still moves position
         // by one and returns 51.
         byte value = this.buffer[this.position++];
         int result = 0;
         if(mode != 2827) {
            return 51;
         }

         ++readVarIntCalls;

         // Seven bits per byte; a set high bit means another byte follows
         for(boolean skipCheck = client.flowFlag != 0; skipCheck || value < 0; skipCheck = false) {
            // Each continuation byte adds its low 7 bits and shifts left by 7; the final,
            // non-negative byte is ORed in, so 81 05 gives (1 << 7) | 5 = 133.
            result = (result | 127 & value) << -1986529561;
            value = this.buffer[this.position++];
         }

         return value | result;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.AA(" + mode + ')');
      }
   }

   final void writeByteBack(boolean extra, int value) {
      try {
         ++writeByteBackCalls;
         // With extra true, writeByte with mode 121 moves position three bytes ahead through
         // readMediumOffset and then writes 123.
         if(extra) {
            this.writeByte(121, 123);
         }

         // Writes value at position - value - 1, a length byte in front of the last value bytes:
         // after reserving one byte and writing 10, writeByteBack(false, 10) fills the reserved
         // slot.
         this.buffer[this.position - (value - -1)] = (byte)value;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.VA(" + extra + ',' + value + ')');
      }
   }

   final int readIntLittle(boolean valid) {
      try {
         // A false valid returns 93 without reading.
         if(!valid) {
            return 93;
         } else {
            ++readIntLittleCalls;
            this.position += 4;
            // Byte order 8, 0, 24, 16: bytes 01 02 03 04 give 0x03040102, the layout writeMedium
            // writes when full is true.
            return ((this.buffer[this.position - 4] & 255) << -1799314808)
                    + ((this.buffer[this.position - 1] << -549907664 & 16711680)
                    + (((this.buffer[this.position - 2] & 255) << -2070574984)
                    + (this.buffer[this.position - 3] & 255)));
         }
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.SB(" + valid + ')');
      }
   }

   final void writeMedium(int value, boolean full) {
      try {
         // The first byte holds bits 8..15; with full false the method stops after it.
         this.buffer[this.position++] = (byte)(value >> 1667571240);
         if(!full) {
            return;
         }

         ++writeMediumCalls;
         // The remaining bytes hold bits 0..7, 24..31 and 16..23, so 0x03040102 goes out as 01 02
         // 03 04, which readIntLittle(true) reads back.
         this.buffer[this.position++] = (byte)value;
         this.buffer[this.position++] = (byte)(value >> 353748696);
         this.buffer[this.position++] = (byte)(value >> 1922636144);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.QB(" + value + ',' + full + ')');
      }
   }

   final int writeHash(int mode, int start) {
      try {
         ++clearCalls;
         // The hash is taken before its own four bytes are appended, from start and the position
         // at that moment.
         int hash = Buffer.hashBytes(start, this.buffer, this.position, -124);
         this.writeInt(hash, true);
         // A mode from 17 to 91 makes the divisor zero and throws after the hash is already
         // written.
         int check = -59 % ((mode - 54) / 38);
         return hash;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.MA(" + mode + ',' + start + ')');
      }
   }

   final void writeSmart(int mode, int value) {
      try {
         ++writeByteOffsetCalls;
         // Modes above -71 first read a short through readShortLittle, moving position two bytes.
         if(mode > -71) {
            this.readShortLittle(-110);
         }

         // 0..127 fits one byte with the top bit clear. 128..32767 is written as value + 32768 in
         // two big-endian bytes, so 200 becomes 80 C8 and readSmart tells the forms apart by the
         // top bit. Negative or larger values throw IllegalArgumentException.
         if(~value <= -1 && value < 128) {
            this.writeByte(-2, value);
         } else if(value >= 0 && ~value > -32769) {
            this.writeShort((byte)38, value + '耀');
         } else {
            throw new IllegalArgumentException();
         }
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.LA(" + mode + ',' + value + ')');
      }
   }

   final void writeShortAdd(int value, int mode) {
      try {
         // Little-endian with the low byte plus 128: 0x1234 goes out as B4 12, which
         // readUnsignedShortLittleAdd reads back.
         this.buffer[this.position++] = (byte)(128 + value);
         this.buffer[this.position++] = (byte)(value >> 187063592);
         ++writeShortAddCalls;
         // A mode from -44 to 18 makes the divisor zero and throws after the bytes are written.
         int check = 81 % ((-13 - mode) / 32);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.UA(" + value + ',' + mode + ')');
      }
   }

   /**
    * Sets entity.facing toward its target entity, player or tile, then turns entity.angle toward
    * facing by turnSpeed per call and picks activeAnim for the turn. Angles use 2048 units per
    * full circle.
    */
   static final void updateEntityFacing(MapObject entity, int mode) {
      try {
         ++facingCalls;
         boolean flag = client.flowFlag != 0;
         // An entity with turnSpeed 0 never turns, and even its facing is left unchanged.
         if(entity.turnSpeed == 0) {
            return;
         }

         // Ids below 0x8000 index TextFactory.entities. Ids from 0x8000 up index
         // PlayerList.players at id - 0x8000.
         if(entity.targetId != -1 && entity.targetId < '耀') {
            MapObject target = TextFactory.entities[entity.targetId];
            if(target != null) {
               int dx = -target.fineX + entity.fineX;
               int dy = -target.fineY + entity.fineY;
               // Equal positions leave facing unchanged, since atan2 of 0, 0 gives no direction.
               if(~dy != -1 || dx != 0) {
                  // atan2 gives radians; 325.949 is about 2048 / (2 * pi), so a half turn maps to
                  // about 1024 before the mask.
                  entity.facing = 2047 & (int)(325.949D * Math.atan2((double)dy, (double)dx));
               }
            }
         }

         if(entity.targetId >= '耀') {
            int index = entity.targetId - '耀';
            // The index equal to StreamLoader.lastIndex is redirected to slot 2047 of
            // PlayerList.players.
            if(~index == ~StreamLoader.lastIndex) {
               index = 2047;
            }

            MapObject target = PlayerList.players[index];
            if(target != null) {
               int dx = -target.fineX + entity.fineX;
               int dy = -target.fineY + entity.fineY;
               if(dy != 0 || dx != 0) {
                  entity.facing = (int)(325.949D * Math.atan2((double)dy, (double)dx)) & 2047;
               }
            }
         }

         // A nonzero targetX or targetY is a one-shot request, used only while pathState is 0 or
         // pathIndex is positive; it is cleared after use so later calls don't apply it again.
         if((~entity.targetX != -1 || ~entity.targetY != -1) && (~entity.pathState == -1 || ~entity.pathIndex < -1)) {
            // The target becomes a tile offset times 64 before it is compared with fineX and
            // fineY.
            int tileX = -CameraState.baseX + entity.targetX - CameraState.baseX;
            int tileY = -MembershipPanel.viewOffset + entity.targetY - MembershipPanel.viewOffset;
            int dy = -tileY * 64 + entity.fineY;
            int dx = -tileX * 64 + entity.fineX;
            if(~dy != -1 || ~dx != -1) {
               entity.facing = (int)(325.949D * Math.atan2((double)dy, (double)dx)) & 2047;
            }

            entity.targetX = 0;
            entity.targetY = 0;
         }

         int delta;
         label12: {
            // delta is how far facing lies ahead of angle, wrapped to 0..2047; angle 2000 and
            // facing 100 give 148.
            delta = -entity.angle + entity.facing & 2047;
            if(mode > -94) {
               cachedNode = null;
            }

            // A nonzero delta means still turning, and stuckCount grows each call; delta 0 resets
            // it and returns before the final mask.
            if(~delta != -1) {
               ++entity.stuckCount;
               // A delta up to 1024 turns by adding turnSpeed; a larger one subtracts it, so the
               // turn takes the shorter way round.
               if(~delta >= -1025) {
                  entity.angle += entity.turnSpeed;
                  boolean turning = true;
                  // Within one step of facing on either side, angle snaps to facing: angle 100,
                  // facing 200 and turnSpeed 32 give delta 100, so angle becomes 132 with no snap.
                  if(~delta > ~entity.turnSpeed || delta > -entity.turnSpeed + 2048) {
                     entity.angle = entity.facing;
                     turning = false;
                  }

                  // The animation is left alone when animId differs from activeAnim, or when the
                  // turn just finished and stuckCount is at most 25. Otherwise, with
                  // client.flowFlag 0, walkAnim is chosen, or idleAnim when walkAnim is -1.
                  if(entity.animId != entity.activeAnim || ~entity.stuckCount >= -26 && !turning) {
                     entity.angle &= 2047;
                     break label12;
                  }

                  if(entity.walkAnim == -1) {
                     entity.activeAnim = entity.idleAnim;
                     if(!flag) {
                        break label12;
                     }
                  }

                  entity.activeAnim = entity.walkAnim;
                  if(!flag) {
                     break label12;
                  }
               }

               // Mirrors the branch above for the other direction, choosing turnAnim, or idleAnim
               // when turnAnim is -1.
               entity.angle -= entity.turnSpeed;
               boolean turning = true;
               if(entity.turnSpeed > delta || delta > -entity.turnSpeed + 2048) {
                  entity.angle = entity.facing;
                  turning = false;
               }

               if(~entity.animId != ~entity.activeAnim || ~entity.stuckCount >= -26 && !turning) {
                  entity.angle &= 2047;
                  break label12;
               }

               if(entity.turnAnim != -1) {
                  entity.activeAnim = entity.turnAnim;
                  if(!flag) {
                     break label12;
                  }
               }

               entity.activeAnim = entity.idleAnim;
               break label12;
            }

            entity.stuckCount = 0;
            return;
         }

         // Every break lands here, so a turning step always leaves angle in 0..2047.
         entity.angle &= 2047;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.RB(" + (entity != null?"{...}":"null") + ',' + mode + ')');
      }
   }

   final byte readByte(byte mode) {
      try {
         // Only mode -108 reads; any other returns 106 without moving position.
         if(mode != -108) {
            return 106;
         } else {
            ++readByteCalls;
            return this.buffer[this.position++];
         }
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.OB(" + mode + ')');
      }
   }

   final int readMediumSigned(byte mode) {
      try {
         // Only mode -128 passes; others return -62 without reading.
         if(mode >= -127) {
            return -62;
         } else {
            this.position += 3;
            ++readMediumCalls;
            // Big-endian 24-bit, always 0..16777215 since each byte is masked: 01 02 03 gives
            // 0x010203, the order writeTriByte writes.
            return ((this.buffer[this.position - 3] & 255) << 494912400) - -(this.buffer[this.position - 2] << -725846616 & '\uff00') + (this.buffer[this.position - 1] & 255);
         }
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.IA(" + mode + ')');
      }
   }

   final void writeBytes(byte[] source, int length, int mode, int start) {
      try {
         ++writeBytesArrayCalls;
         int index = start;

         // Copies source[start] through source[start + length - 1]; with client.flowFlag 0, length
         // 0 copies nothing.
         for(boolean skipCheck = client.flowFlag != 0; skipCheck || ~(length + start) < ~index; ++index) {
            this.buffer[this.position++] = source[index];
            skipCheck = false;
         }

         // A mode from 34 to 122 makes the divisor zero and throws after the copy.
         int check = 2 % ((78 - mode) / 45);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.GB(" + (source != null?"{...}":"null") + ',' + length + ',' + mode + ',' + start + ')');
      }
   }

   final StringNode readString(int mode) {
      try {
         ++readStringCalls;
         if(mode != 1) {
            loginError = null;
         }

         // Scans to the zero byte and leaves position just past it; the decoded length leaves out
         // the terminator, so a lone 0 gives length 0.
         int start = this.position;
         // Zero-terminated
         while(~this.buffer[this.position++] != -1) {
         }

         return StringDecoder.decodeString(-start + this.position - 1, this.buffer, mode ^ 257, start);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.R(" + mode + ')');
      }
   }

   final int readUnsignedShortBig(byte mode) {
      try {
         ++readUShortBigCalls;
         // A mode from -84 to 2 makes the divisor zero and throws before reading; readSmart and
         // readSmartSigned pass 74 and 105.
         int check = -57 / ((mode - -41) / 44);
         this.position += 2;
         // Big-endian unsigned: 12 34 gives 0x1234.
         return (this.buffer[this.position - 1] & 255) + ((this.buffer[this.position - 2] & 255) << 2131112232);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.N(" + mode + ')');
      }
   }

   final void writeByteOffsetNeg(boolean flag, int value) {
      try {
         ++writeByteOffsetNegCalls;
         // Stores 128 - value, so 1 becomes 7F; readUnsignedByteNeg reverses it.
         this.buffer[this.position++] = (byte)(128 + -value);
         if(!flag) {
            return;
         }

         // A true flag also sets the static loggedIn.
         loggedIn = true;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.MB(" + flag + ',' + value + ')');
      }
   }

   final void writeIntLittle(int mode, int value) {
      try {
         // Little-endian int, low byte first (shifts 8, 16, 24); readIntLittleEndian reads it
         // back.
         this.buffer[this.position++] = (byte)value;
         this.buffer[this.position++] = (byte)(value >> 1371042248);
         this.buffer[this.position++] = (byte)(value >> 2056343664);
         this.buffer[this.position++] = (byte)(value >> 515922648);
         ++writeIntLittleCalls;
         // Any mode but 0 then consumes one byte through readByteSubtract.
         if(mode == 0) {
            return;
         }

         this.readByteSubtract(11);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.U(" + mode + ',' + value + ')');
      }
   }

   ByteReader(int size) {
      try {
         this.position = 0;
         // The cursor starts at 0, and the array of the requested size comes from
         // ByteArrayFactory.
         this.buffer = ByteArrayFactory.create(-84, size);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.<init>(" + size + ')');
      }
   }

   final int readUnsignedShortAdd(int mode) {
      try {
         // position moves before the mode check, so a wrong mode skips two bytes and returns 109.
         this.position += 2;
         if(mode != -957401312) {
            return 109;
         }

         ++readUnsignedShortAddCalls;
         // Big-endian with the low byte stored plus 128, as writeByteOffset writes it: 12 B4 gives
         // 0x1234.
         return (255 & this.buffer[this.position - 1] - 128) + ((255 & this.buffer[this.position - 2]) << 694354152);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.DA(" + mode + ')');
      }
   }

   final int readUnsignedByteAdd(boolean skip) {
      try {
         // A true skip returns 94 and leaves position unchanged.
         if(skip) {
            return 94;
         }

         ++readUnsignedByteAddCalls;
         // Undoes a +128 offset: stored 0x85 gives 5.
         return 255 & -128 + this.buffer[this.position++];
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.RA(" + skip + ')');
      }
   }

   final int readUnsignedByte(int mode) {
      try {
         // Only mode -1025 reads; others return 9 without moving position.
         if(mode != -1025) {
            return 9;
         }

         ++readUnsignedByteCalls;
         return 255 & this.buffer[this.position++];
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.TA(" + mode + ')');
      }
   }

   final void writeShort(byte mode, int value) {
      try {
         ++writeShortCalls;
         this.buffer[this.position++] = (byte)(value >> 1300312328);
         // Big-endian; any mode but 38 runs unload(49) between the two bytes, clearing the static
         // text and sprite references.
         if(mode != 38) {
            unload(49);
         }

         this.buffer[this.position++] = (byte)value;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.P(" + mode + ',' + value + ')');
      }
   }

   final void readBytes(int mode, int length, byte[] dest, int start) {
      try {
         ++readBytesCalls;
         int index = start;

         // Plain copy of length bytes into dest, starting at index start.
         for(boolean skipCheck = client.flowFlag != 0; skipCheck || length + start > index; ++index) {
            dest[index] = this.buffer[this.position++];
            skipCheck = false;
         }

         // Mode 255 is the plain path; encryptRsa passes mode + 6597, which is 255 for its mode
         // -6342.
         if(mode != 255) {
            this.writeIntLittle(120, -21);
         }
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.FA(" + mode + ',' + length + ',' + (dest != null?"{...}":"null") + ',' + start + ')');
      }
   }

   final int readMediumOffset(int mode) {
      try {
         // Modes below 48 also set the static angle to 50.
         if(mode < 48) {
            angle = 50;
         }

         this.position += 3;
         ++readMediumOffsetCalls;
         // Little-endian 24-bit (shifts 8 and 16): 03 02 01 gives 0x010203.
         return (this.buffer[this.position - 3] & 255) + ((this.buffer[this.position - 2] << -1986628888 & '\uff00') + ((255 & this.buffer[this.position - 1]) << -376487248));
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.SA(" + mode + ')');
      }
   }

   final void writeShortLittle(int mode, int value) {
      try {
         // Only mode -154901368 writes; any other returns with nothing written.
         if(mode != -154901368) {
            return;
         }

         // Little-endian 16-bit, low byte first; readShortLittle reads it back as signed.
         this.buffer[this.position++] = (byte)value;
         this.buffer[this.position++] = (byte)(value >> 1732817960);
         ++writeShortLittleCalls;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.UB(" + mode + ',' + value + ')');
      }
   }

   final int readSmart(int mode) {
      try {
         // peek reads without moving position, so the chosen reader consumes that byte itself.
         int peek = 255 & this.buffer[this.position];
         ++readSmartCalls;
         // A mode from 18 to 114 makes the divisor zero and throws before anything is read.
         int check = 45 % ((mode - 66) / 49);
         // One byte below 128, otherwise two bytes with the top bit set
         if(peek >= 128) {
            // 80 C8 gives 0x80C8 - 32768 = 200, the inverse of writeSmart.
            return this.readUnsignedShortBig((byte)74) - 32768;
         }

         return this.readUnsignedByte(-1025);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.T(" + mode + ')');
      }
   }

   // XTEA decryption in place of the bytes between start and end
   final void decryptXtea(int end, int mode, int[] keys, int start) {
      try {
         // Any mode but -15541 first consumes one byte through readVarInt with a wrong mode.
         if(mode != -15541) {
            this.readVarInt(-41);
         }

         ++decryptCalls;
         // position is saved and restored, so decryption doesn't move the cursor callers see.
         int savedPosition = this.position;
         this.position = start;
         // Only whole 8-byte blocks are processed; with end - start = 20, two blocks are decrypted
         // and the last 4 bytes stay as they are.
         int blockCount = (end + -start) / 8;
         int block = 0;

         for(boolean skipCheck = client.flowFlag != 0; skipCheck || block < blockCount; ++block) {
            int v0 = this.readIntMixed(false);
            int v1 = this.readIntMixed(false);
            // delta is the XTEA constant 0x9E3779B9 as a signed int, and sum starts at 32 times it
            // wrapped to 32 bits, so 32 rounds bring sum back to 0.
            int delta = -1640531527;
            int sum = -957401312;
            int rounds = 32;

            for(boolean skipRound = client.flowFlag != 0; skipRound || rounds-- > 0; skipRound = false) {
               // The shift distances reduce to 11, 5 and 4. (7736 & sum) >>> 11 keeps sum bits 11
               // and 12 as a key index from 0 to 3, so keys needs at least four entries.
               v1 -= keys[(7736 & sum) >>> -311232021] + sum ^ (v0 >>> -1538785051 ^ v0 << 207586276) + v0;
               sum -= delta;
               v0 -= sum - -keys[sum & 3] ^ v1 + (v1 >>> 730128837 ^ v1 << 660770436);
            }

            // Steps back over the 8 bytes just read and overwrites them with the plaintext as two
            // big-endian ints.
            this.position -= 8;
            this.writeInt(v0, true);
            this.writeInt(v1, true);
            skipCheck = false;
         }

         this.position = savedPosition;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.M(" + end + ',' + mode + ',' + (keys != null?"{...}":"null") + ',' + start + ')');
      }
   }

   static final void detachListeners(Component component, int mode) {
      try {
         // A mode from -93 to 13 makes the divisor zero and throws before any listener is removed.
         int check = 33 % ((mode - -40) / 54);
         ++detachCalls;
         // IntHashMap.menuState is removed from component as both its key and its focus listener.
         component.removeKeyListener(IntHashMap.menuState);
         component.removeFocusListener(IntHashMap.menuState);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.TB(" + (component != null?"{...}":"null") + ',' + mode + ')');
      }
   }

   static final void releaseResources(int mode) {
      try {
         ++releaseCalls;
         // Only mode -6983 does work; any other mode returns right after the counter.
         if(mode != -6983) {
            return;
         }

         // first and next walk ResourceQueues.pending, and the casts require every entry to be an
         // AmbientSound.
         AmbientSound entry = (AmbientSound)ResourceQueues.pending.first(-14156);

         // Each pending entry hands both of its streams to AudioMixer.mixer and drops its
         // references. The queue is emptied afterward.
         for(boolean skipCheck = client.flowFlag != 0; skipCheck || entry != null; entry = (AmbientSound)ResourceQueues.pending.next(true)) {
            if(entry.loopStream != null) {
               AudioMixer.mixer.remove(entry.loopStream);
               entry.loopStream = null;
            }

            if(entry.randomStream != null) {
               AudioMixer.mixer.remove(entry.randomStream);
               entry.randomStream = null;
            }

            skipCheck = false;
         }

         ResourceQueues.pending.clear(7107);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.Q(" + mode + ')');
      }
   }

   final int readIntMixed(boolean clear) {
      try {
         // A true clear also drops sideIconsText.
         if(clear) {
            sideIconsText = null;
         }

         this.position += 4;
         ++readIntMixedCalls;
         // Big-endian int (shifts reduce to 24, 16 and 8); subtracting the negated terms adds
         // them, so 01 02 03 04 gives 0x01020304.
         return (this.buffer[this.position - 1] & 255) + ((255 & this.buffer[this.position - 4]) << 1371379032)
                 - (-(this.buffer[this.position - 3] << 385148880 & 16711680) + -((this.buffer[this.position - 2] & 255) << 1366018280));
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.PA(" + clear + ')');
      }
   }

   final int readIntMixedAlt(byte mode) {
      try {
         // Only mode -125 reads; others return 49.
         if(mode != -125) {
            return 49;
         }

         ++readIntMixedAltCalls;
         this.position += 4;
         // Byte order 16, 24, 0, 8: bytes 01 02 03 04 give 0x02010403, the layout writeIntOffsets
         // writes when shift is 8.
         return (this.buffer[this.position - 4] << -1882478896 & 16711680) + (this.buffer[this.position - 3] << 494635704 & ~0xffffff)
                 - (-('\uff00' & this.buffer[this.position - 1] << 803289384) + -(this.buffer[this.position - 2] & 255));
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.CA(" + mode + ')');
      }
   }

   ByteReader(byte[] buffer) {
      try {
         this.position = 0;
         // Keeps the given array itself and starts at index 0.
         this.buffer = buffer;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.<init>(" + (buffer != null?"{...}":"null") + ')');
      }
   }

   final void readBytesSubtract(int length, int start, byte[] dest, int mode) {
      try {
         if(mode < 122) {
            releaseResources(115);
         }

         int index = start;

         for(boolean skipCheck = client.flowFlag != 0; skipCheck || ~(length + start) < ~index; ++index) {
            // Each byte has 128 subtracted, as in readBytesOffset, but dest fills forward from
            // start.
            dest[index] = (byte)(this.buffer[this.position++] - 128);
            skipCheck = false;
         }

         ++readBytesSubtractCalls;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.O(" + length + ',' + start + ',' + (dest != null?"{...}":"null") + ',' + mode + ')');
      }
   }

   // Replaces the written bytes with their RSA-encrypted form, prefixed by its length
   final void encryptRsa(int mode, BigInteger modulus, BigInteger exponent) {
      try {
         ++encryptRsaCalls;
         // Everything written so far, index 0 up to position, is the plaintext.
         int length = this.position;
         this.position = 0;
         byte[] plain = new byte[length];
         this.readBytes(mode + 6597, length, plain, 0);
         // BigInteger reads plain as a big-endian two's-complement number; toByteArray gives the
         // minimal big-endian form of the result, which may start with a zero byte.
         byte[] encrypted = new BigInteger(plain).modPow(exponent, modulus).toByteArray();
         this.position = 0;
         // The length goes out as a single byte, so it is only right for ciphertexts up to 255
         // bytes: 64 encrypted bytes give 40 then the bytes, leaving position at 65.
         this.writeByte(-2, encrypted.length);
         // Only mode -6342 writes the ciphertext after its length.
         if(mode != -6342) {
            return;
         }

         this.writeBytes(encrypted, encrypted.length, -49, 0);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.NB(" + mode + ',' + (modulus != null?"{...}":"null") + ',' + (exponent != null?"{...}":"null") + ')');
      }
   }

   final byte readByteSubtract(int mode) {
      try {
         ++readByteSubtractCalls;
         if(mode != -2) {
            // Modes other than -2 also set the static angle to -86.
            angle = -86;
         }

         // Returns the byte minus 128 as a signed byte: stored 0x85 gives 5, and stored 0x00 gives
         // -128.
         return (byte)(this.buffer[this.position++] - 128);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.JB(" + mode + ')');
      }
   }

   final int readShortOffset(int offset) {
      try {
         this.position += 2;
         ++readShortOffsetCalls;
         // offset picks the low byte, counted back from the new position; with offset 1 this is a
         // big-endian signed short, and FF FE gives -2.
         int value = ('\uff00' & this.buffer[this.position - 2] << -1764045080) - -(this.buffer[this.position - offset] & 255);
         if(~value < -32768) {
            value -= 65536;
         }

         return value;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.S(" + offset + ')');
      }
   }

   final int readUnsignedByteNeg(byte mode) {
      try {
         ++readUnsignedByteNegCalls;
         // Modes above -90 return -116 without reading.
         if(mode > -90) {
            return -116;
         }

         // Undoes writeByteOffsetNeg: stored 7F gives 128 - 127 = 1.
         return -this.buffer[this.position++] + 128 & 255;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.WA(" + mode + ')');
      }
   }

   /**
    * Nulls the static text and sprite references and the sceneNode and cachedNode archives; mode 3
    * stops there, and any other mode goes on to releaseResources(19).
    */
   public static void unload(int mode) {
      try {
         sceneNode = null;
         defaultText = null;
         sideIconsText = null;
         separatorText = null;
         cachedNode = null;
         miscText = null;
         spriteCache = null;
         loginError = null;
         loginErrorCopy = null;
         if(mode == 3) {
            return;
         }

         releaseResources(19);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.HB(" + mode + ')');
      }
   }

   final int readSmartSigned(int mode) {
      try {
         // Modes below 52 first write a smart of 64, a single byte.
         if(mode < 52) {
            this.writeSmart(64, 64);
         }

         ++readSmartSignedCalls;
         // Top bit clear means one byte minus 64, giving -64..63. Top bit set means two bytes
         // minus 49152, so 80 00 gives -16384 and FF FF gives 16383.
         if(~(255 & this.buffer[this.position]) > -129) {
            return -64 + this.readUnsignedByte(-1025);
         }

         return this.readUnsignedShortBig((byte)105) - 49152;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.V(" + mode + ')');
      }
   }

   final int readUnsignedShortLittleAdd(int mode) {
      try {
         this.position += 2;
         ++readUnsignedShortLittleAddCalls;
         // Modes above -67 also clear loggedIn.
         if(mode > -67) {
            loggedIn = false;
         }

         // Little-endian with the low byte stored plus 128: B4 12 gives 0x1234, the form
         // writeShortAdd writes.
         return ((this.buffer[this.position - 1] & 255) << 986187016) - -(this.buffer[this.position - 2] - 128 & 255);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.EA(" + mode + ')');
      }
   }

   final void writeTriByte(int value, byte mode) {
      try {
         ++writeTriByteCalls;
         // Big-endian 24-bit (shifts 16 and 8); bits above 23 are dropped, so 0x01020304 goes out
         // as 02 03 04.
         this.buffer[this.position++] = (byte)(value >> -1437207728);
         this.buffer[this.position++] = (byte)(value >> 1009474056);
         this.buffer[this.position++] = (byte)value;
         // Modes up to -87 return here; higher ones also drop defaultText.
         if(mode <= -87) {
            return;
         }

         defaultText = null;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.GA(" + value + ',' + mode + ')');
      }
   }

   final int readNegatedUnsignedByte(int mode) {
      try {
         ++readNegatedUnsignedByteCalls;
         // Any mode but -15850 first calls readIntMixedAlt(81), which returns 49 without reading.
         if(mode != -15850) {
            this.readIntMixedAlt((byte)81);
         }

         // Undoes writeNegatedByte as an unsigned value: stored FB gives 5.
         return -this.buffer[this.position++] & 255;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.IB(" + mode + ')');
      }
   }

   final void writeIntOffsets(int value, int shift) {
      try {
         // Writes bits 16..23, 24..31 and 0..7, then value >> shift; with shift 8, readIntMixedAlt
         // reads it back.
         this.buffer[this.position++] = (byte)(value >> -1567756592);
         ++writeIntOffsetCalls;
         this.buffer[this.position++] = (byte)(value >> -1481093192);
         this.buffer[this.position++] = (byte)value;
         this.buffer[this.position++] = (byte)(value >> shift);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.LB(" + value + ',' + shift + ')');
      }
   }

   final void writeLong(int mode, long value) {
      try {
         // Big-endian long; long shift distances keep six bits, so these reduce to 56 down to 0 in
         // steps of 8, and readLong reads the result back.
         this.buffer[this.position++] = (byte)((int)(value >> 1272825080));
         ++writeLongCalls;
         this.buffer[this.position++] = (byte)((int)(value >> 2065816624));
         this.buffer[this.position++] = (byte)((int)(value >> -607754200));
         this.buffer[this.position++] = (byte)((int)(value >> 57461024));
         if(mode > -57) {
            loginError = null;
         }

         this.buffer[this.position++] = (byte)((int)(value >> 958286424));
         this.buffer[this.position++] = (byte)((int)(value >> -2114148720));
         this.buffer[this.position++] = (byte)((int)(value >> 146009288));
         this.buffer[this.position++] = (byte)((int)value);
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.QA(" + mode + ',' + value + ')');
      }
   }

   final int readShortLittle(int mode) {
      try {
         ++readShortLittleCalls;
         this.position += 2;
         // Signed little-endian short: FE FF gives 0xFFFE, which becomes -2 after the wrap below.
         int value = ((this.buffer[this.position - 1] << 1780736200 & '\uff00') - -(this.buffer[this.position - 2] & 255));
         if(~value < -32768) {
            value -= 65536;
         }

         // Any mode but 13800 also drops separatorText.
         if(mode != 13800) {
            separatorText = null;
         }

         return value;
      } catch (RuntimeException ex) {
         throw ErrorWrapper.wrapException(ex, "uc.JA(" + mode + ')');
      }
   }

   static {
      // Builds the static text nodes once at class load; loginErrorCopy is the same node as
      // loginError, and unload clears both.
      loginError = TextFactory.create(34, "Malformed login packet)3");
      defaultText = TextFactory.create(-80, ",Zffentlicher Chat");
      sideIconsText = TextFactory.create(118, "sideicons");
      miscText = TextFactory.create(57, "(U4");
      separatorText = TextFactory.create(-84, "::");
      loginErrorCopy = loginError;
      angle = 0;
      loggedIn = false;
   }

   /**
    * The sprites archive (8) that interface sprites and fonts are read from.
    */
   static Archive archive;
   static int continueCount;
   static int selectCount;

   /**
    * The first commit's name for releaseResources (AudioResampler calls it so).
    */
   static final void clearEntries(int check) {
      // Passes check on unchanged; releaseResources only does work for -6983.
      releaseResources(check);
   }
}
