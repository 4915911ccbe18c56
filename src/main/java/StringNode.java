/*
 * Holds a mutable ISO-8859-1 byte string, whose backing array may be larger than the used length,
 * and the text operations built on it: comparison, case folding, parsing, base-37 packing,
 * searching, trimming and AWT drawing. In-place mutators grow the array to a power of two and
 * reset the cached hash; once intern puts an instance into the shared cache it clears hashValid,
 * and those mutators then throw IllegalArgumentException. matches uses cached hashes as a quick
 * reject once either side is interned. Most methods bump a static call counter and rethrow any
 * RuntimeException through ErrorWrapper.wrapException, tagged with the method and its arguments.
 * Loops driven by client.flowFlag are plain bounded loops when it is 0. The file also holds static
 * handlers for entity and map-region packets that read Buffer.incoming.
 */
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.UnsupportedEncodingException;

final class StringNode implements TextValue {
	/**
	 * The static ...Calls counters are bumped by the method with the matching name; this class
	 * only increments them.
	 */
	static int equalsCalls;
	static int endsWithCalls;
	static int kmpCalls;
	static int hashCodeCalls;
	static int counterE;
	static int trimCalls;
	static int clearStateCalls;
	/**
	 * Cached content hash; 0 means not yet computed, which is why matches stores 1 when a real
	 * hash comes out as 0. Every in-place mutator resets it to 0.
	 */
	private int hash;
	/**
	 * Only the first length bytes are content; the rest is spare capacity left by the power-of-two
	 * growth in appendHashed, writeAt and appendCharHashed.
	 */
	byte bytes[];
	static int copyCalls;
	static int decayElapsed;
	static int capitalizeCalls;
	static int flagM = -1;
	static int indexOfCalls;
	static int compareToCalls;
	/**
	 * True until intern shares this instance; after that appendHashed, trimToSize, writeAt and
	 * appendCharHashed refuse with IllegalArgumentException, and matches may reject on cached
	 * hashes.
	 */
	private boolean hashValid = true;
	static int startsWithCalls;
	static StringNode redstone3Name;
	static int lengthCalls;
	static int normalizeCalls;
	static int upperCalls;
	static int substringCalls;
	/**
	 * Number of bytes in use, at most bytes.length.
	 */
	int length;
	static int equalsIgnoreCaseCalls;
	static int clearEntriesCalls;
	static int writeAtCalls;
	static StringNode levelSuffix = TextFactory.create(71, "(Y");
	static int matchesCalls;
	static int parseIntCalls;
	static int appendCalls;
	static long lastHash;
	static int substringFromCalls;
	static int lowerCopyCalls;
	private static StringNode constantH = TextFactory.create(49, "Cancel");
	static int internCalls;
	static StringNode addNamePrompt = TextFactory.create(-49, "Wen m-Ochten Sie der Liste hinzuf-Ugen?");
	static int flushCalls;
	static int unusedM;
	static int identifierCalls;
	static int drawCalls;
	static int computeHashCalls;
	static int indexOfByteCalls;
	static int stringWidthCalls;
	static StringNode constantS;
	static int unsignedByteCalls;
	static int loadMapCalls;
	static int hashLongCalls;
	static int toStringCalls;
	static int setStreamCalls;
	static int isIntegerCalls;
	static int cloneCalls;
	static int appendCharCalls;
	static int parseIntDefaultCalls;
	static int toByteArrayCalls;
	static StringNode constantDb;
	static int isNumericCalls;
	static StringNode constantFb;
	static StringNode constantGb;
	static int parseBase37Calls;
	static int trimSpacesCalls;
	static int indexOfCharCalls;
	static Cacheable cacheSlot;
	/**
	 * The Class object of StringNode, loaded on the first intern and then used as the lock around
	 * the shared intern cache.
	 */
	static Class classCache;

	static {
		redstone3Name = TextFactory.create(63, "redstone3");
		constantS = TextFactory.create(97,
				"Ihre Freunde)2Liste ist voll(Q Mitglieder k-Onnen 200 Freunde hinzuf-Ugen)1 freie Spieler nur 100)3");
		unusedM = 0;
		constantGb = TextFactory.create(38, " hat sich ausgeloggt)3");
		constantDb = TextFactory.create(58, "(U5");
		// constantFb shares the object held by constantH, so nulling one of the two fields later
		// leaves the other still pointing at it.
		constantFb = constantH;
	}

	/**
	 * Switches Scene.lowMemory and DetailSettings.lowDetail on. b must lie outside -5..115: inside
	 * that range (55 - b) / 61 is 0, the division throws ArithmeticException and neither flag is
	 * set.
	 */
	static final void clearState(byte b) {
		try {
			int check = 111 / ((55 - b) / 61);
			Scene.lowMemory = true;
			DetailSettings.lowDetail = true;
			clearStateCalls++;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.MA(" + b + ')');
		}
	}

	/**
	 * Compares the first prefix.length bytes exactly, case-sensitive. A prefix longer than this
	 * text gives false at once; an empty prefix gives true when client.flowFlag is 0.
	 */
	final boolean startsWith(int i, StringNode prefix) {
		int offset = client.flowFlag;
		try {
			startsWithCalls++;
			if (i >= -95)
				unsignedByteAt(true, 34);
			if (length < prefix.length)
				return false;
			int index = 0;
			// With client.flowFlag at 0 this is a plain loop over the prefix; a nonzero flag runs
			// the first pass without checking index.
			for (boolean skipCheck = offset != 0; skipCheck || index < prefix.length; skipCheck = false) {
				if (bytes[index] != prefix.bytes[index])
					return false;
				index++;
			}
			return true;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					"pd.SA(" + i + ',' + (prefix != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Returns the tail from index from to the end through copyRange, e.g. "abcdef" from 2 gives
	 * "cdef"; any sentinel other than -123 yields null.
	 */
	final StringNode substringFrom(int from, int sentinel) {
		try {
			substringFromCalls++;
			if (sentinel != -123) {
				return null;
			}
			return copyRange(length, (byte) 116, from);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.M(" + from + ',' + sentinel + ')');
		}
	}

	/**
	 * Stores key in PacketState.key, runs the three NPC update steps, then removes every listed
	 * entity not touched in this cycle, and finally checks that the packet was read exactly to its
	 * end and that no render slot points at a removed entity.
	 */
	static final void clearEntries(int key) {
		int offset = client.flowFlag;
		try {
			clearEntriesCalls++;
			// Reset before the three update steps, so the removal loop below only covers entries
			// counted after this reset.
			EntityUpdate.idleFlag = 0;
			PacketState.key = key;
			NpcMovement.update(-1);
			NpcAdditions.update((byte) 8);
			NpcMasks.update(255);
			int j = 0;
			for (boolean skipCheck = offset != 0; skipCheck || j < EntityUpdate.idleFlag; skipCheck = false) {
				int index = client.entityIndices[j];
				// An entity whose lastUpdate differs from GameState.cycle loses its definition and
				// its slot in TextFactory.entities.
				if (TextFactory.entities[index].lastUpdate != GameState.cycle) {
					TextFactory.entities[index].definition = null;
					TextFactory.entities[index] = null;
				}
				j++;
			}
			// Input must end exactly at ClientStateHandler.packetSize; anything else means the update steps
			// read too much or too little.
			if (Buffer.incoming.position != ClientStateHandler.packetSize)
				throw new RuntimeException("gnp1 pos:" + Buffer.incoming.position + " psize:" + ClientStateHandler.packetSize);
			int i = 0;
			// Every index in ClientStateHandler.renderOrder must still have an entity after removal.
			for (boolean skipCheck = offset != 0; skipCheck || i < MapState.count; skipCheck = false) {
				if (TextFactory.entities[ClientStateHandler.renderOrder[i]] == null)
					throw new RuntimeException("gnp2 pos:" + i + " size:" + MapState.count);
				i++;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.O(" + key + ')');
		}
	}

	/**
	 * Exact, case-sensitive equality. Lengths are compared first; cached hashes serve as a quick
	 * reject only when at least one side is interned. intern calls this with b = 59.
	 */
	final boolean matches(byte b, StringNode other) {
		try {
			matchesCalls++;
			if (b != 59)
				length = -24;
			if (other == null)
				return false;
			if (length != other.length)
				return false;
			if (!hashValid || !other.hashValid) {
				// The empty text hashes to 0, so a real 0 is stored as 1; otherwise it would look
				// uncomputed and be recomputed on every call.
				if (hash == 0) {
					hash = computeHash(false);
					if (hash == 0)
						hash = 1;
				}

				if (other.hash == 0) {
					other.hash = other.computeHash(false);
					if (other.hash == 0)
						other.hash = 1;
				}
				if (other.hash != hash)
					return false;
			}
			// Equal hashes can still come from different text, so the bytes are always compared in
			// full.
			for (int index = 0; length > index; index++) {
				if (other.bytes[index] != bytes[index])
					return false;
			}

			return true;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					"pd.S(" + b + ',' + (other != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Appends other's bytes in place and returns this; the cached hash is cleared because the
	 * content changes.
	 */
	final StringNode appendHashed(int newHash, StringNode other) {
		int offset = client.flowFlag;
		try {
			appendCalls++;
			if (!hashValid)
				throw new IllegalArgumentException();
			hash = 0;
			// Growth picks the smallest power of two not below the new length: with length 5 and
			// other.length 4 in a 5-byte array, newCap goes 1, 2, 4, 8, 16 and stops at 16.
			if (length + other.length > bytes.length) {
				int newCap = 1;
				for (boolean skipCheck = offset != 0; skipCheck || newCap < length + other.length; skipCheck = false)
					newCap += newCap;
				byte[] newBytes = new byte[newCap];
				ArrayUtil.arraycopy(bytes, 0, newBytes, 0, length);
				bytes = newBytes;
			}
			ArrayUtil.arraycopy(other.bytes, 0, bytes, length, other.length);
			length += other.length;
			return this;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					"pd.HA(" + newHash + ',' + (other != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Returns a new node with byte i added at the end, leaving this node as it is. i must be
	 * 1..255, so a zero byte is never appended; the copy's array is sized exactly.
	 */
	final StringNode appendChar(int i, int check) {
		try {
			appendCharCalls++;
			if (i <= 0 || i > 255)
				throw new IllegalArgumentException("invalid char");
			StringNode copy = new StringNode();
			copy.bytes = new byte[length + 1];
			if (check != -17186)
				cacheSlot = null;
			copy.length = 1 + length;
			ArrayUtil.arraycopy(bytes, 0, copy.bytes, 0, length);
			copy.bytes[length] = (byte) i;
			return copy;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.P(" + i + ',' + check + ')');
		}
	}

	final public String toString() {
		try {
			toStringCalls++;
			// Always throws, so a StringNode cannot be turned into a String this way.
			throw new RuntimeException();
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.toString(" + ')');
		}
	}

	/**
	 * Compares byte by byte after folding capitals to lower case: ASCII A-Z and Latin-1 0xC0-0xDE
	 * except 0xD7, the multiplication sign, hence the -41 exclusion. Both sides fold by the same
	 * rule, so 0xC4 matches 0xE4.
	 */
	final boolean equalsIgnoreCase(StringNode other, byte b) {
		int offset = client.flowFlag;
		try {
			equalsIgnoreCaseCalls++;
			if (other == null)
				return false;
			if (other.length != length)
				return false;
			int i = 0;
			boolean skipCheck = false;
			if (b != -38) {
				copy(-72);
				skipCheck = offset != 0;
			}
			for (; skipCheck || i < length; skipCheck = false) {
				byte c1 = other.bytes[i];
				byte c2 = bytes[i];
				if (c1 >= 65 && c1 <= 90 || c1 >= -64 && c1 <= -34 && c1 != -41)
					c1 += 32;
				if (c2 >= 65 && c2 <= 90 || c2 >= -64 && c2 <= -34 && c2 != -41)
					c2 += 32;
				if (c1 != c2)
					return false;
				i++;
			}
			return true;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					"pd.A(" + (other != null ? "{...}" : "null") + ',' + b + ')');
		}
	}

	/**
	 * Passes b ^ 0xffffffa0 to Archive.outStream.drainQueue; for b = 95 (0x5f) that value is
	 * 0xffffffff, i.e. -1. Any other b also sets flagM to -52.
	 */
	static final void flushOutput(byte b) {
		try {
			if (b != 95)
				flagM = -52;
			flushCalls++;
			Archive.outStream.drainQueue(b ^ 0xffffffa0);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.OA(" + b + ')');
		}
	}

	/**
	 * Recomputes the hash on every call instead of reading the cached field, so it reflects any
	 * in-place edits.
	 */
	final public int hashCode() {
		try {
			hashCodeCalls++;
			return computeHash(false);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.hashCode(" + ')');
		}
	}

	/**
	 * Drops the static text constants and cacheSlot. constantS and addNamePrompt are cleared
	 * before the division, which throws ArithmeticException for i in -82..-18; in that case only
	 * those two are nulled.
	 */
	public static void clearStatics(int i) {
		try {
			constantS = null;
			addNamePrompt = null;
			int check = -13 / ((i - -50) / 33);
			redstone3Name = null;
			constantDb = null;
			constantGb = null;
			levelSuffix = null;
			cacheSlot = null;
			constantH = null;
			constantFb = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.BA(" + i + ')');
		}
	}

	/**
	 * With fixed false, returns the byte at index as 0..255, so a stored -1 reads as 255; with
	 * fixed true, it returns 83 without reading.
	 */
	final int unsignedByteAt(boolean fixed, int index) {
		try {
			unsignedByteCalls++;
			if (fixed)
				return 83;
			return bytes[index] & 0xff;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.AA(" + fixed + ',' + index + ')');
		}
	}

	/**
	 * Scans from fromIdx for target after casting it to byte, so 200 matches a stored -56. Returns
	 * -1 when the byte is absent, and only then, with b of 109 or less, runs clearEntries(57);
	 * indexOfChar passes 125, so that branch never runs from there.
	 */
	private final int indexOfByte(byte b, int fromIdx, int target) {
		int offset = client.flowFlag;
		try {
			indexOfByteCalls++;
			byte bTarget = (byte) target;
			int i = fromIdx;
			for (boolean skipCheck = offset != 0; skipCheck || i < length; skipCheck = false) {
				if (bytes[i] == bTarget)
					return i;
				i++;
			}
			if (b <= 109)
				clearEntries(57);
			return -1;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.NA(" + b + ',' + fromIdx + ',' + target + ')');
		}
	}

	/**
	 * Returns the single shared instance for this text: either an equal node already in
	 * SceneRenderer.activeSprite, or this node after storing it there. Keys come from hashLong,
	 * and matches confirms each candidate because different texts can share a key.
	 */
	final StringNode intern(byte b) {
		try {
			long hash = hashLong(-54);
			internCalls++;
			// The lookup and the insert run under the StringNode class lock, so two intern calls
			// on equal text end up with the same instance.
			synchronized (classCache != null ? classCache : (classCache = classForName("StringNode"))) {
				if (SceneRenderer.activeSprite != null) {
					for (CacheNode entry = (CacheNode) SceneRenderer.activeSprite.get(25239, hash); entry != null; entry = (CacheNode) SceneRenderer.activeSprite.next((byte) 23)) {
						if (matches((byte) 59, entry.text))
							return entry.text;
					}
				} else
					SceneRenderer.activeSprite = new Cache(4096);
				CacheNode entry = new CacheNode();
				entry.text = this;
				// a shared instance may no longer be modified in place
				hashValid = false;
				SceneRenderer.activeSprite.put(hash, entry, 103);
				// b must be at least 4 or at most -94; otherwise (b + 45) / 49 is 0 and
				// ArithmeticException follows, after the entry has already been stored.
				int check = 124 / ((b - -45) / 49);
				return this;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.J(" + b + ')');
		}
	}

	/**
	 * True when the text parses as a base-10 int under parseInt's rules; this check never throws.
	 */
	final boolean isNumeric(int i) {
		try {
			if (i != 10)
				constantFb = null;
			isNumericCalls++;
			return isInteger(10, (byte) 28);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.N(" + i + ')');
		}
	}

	/**
	 * Shrinks the backing array to exactly length bytes and is refused on interned nodes. b must
	 * be at most 3 or at least 97; otherwise (b - 50) / 47 is 0 and the division throws.
	 */
	final StringNode trimToSize(byte b) {
		try {
			trimCalls++;
			if (!hashValid)
				throw new IllegalArgumentException();
			hash = 0;
			int check = 113 / ((b - 50) / 47);
			if (length != bytes.length) {
				byte[] trimmed = new byte[length];
				ArrayUtil.arraycopy(bytes, 0, trimmed, 0, length);
				bytes = trimmed;
			}
			return this;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.V(" + b + ')');
		}
	}

	/**
	 * Orders by signed byte values, then by length. b must be -100 or less; any greater b returns
	 * 7 without comparing. Because bytes are signed, 0xE9 (stored -23) sorts before 'a' (97), and
	 * "ab" against "abc" returns -1.
	 */
	final int compareTo(byte b, StringNode other) {
		int offset = client.flowFlag;
		try {
			compareToCalls++;
			// end is the shorter length, so the loop never reads past either text's content.
			int end;
			if (other.length < length) {
				end = other.length;
				if (offset != 0)
					end = length;
			} else
				end = length;
			if (b > -100)
				return 7;
			int i = 0;
			for (boolean skipCheck = offset != 0; skipCheck || i < end; skipCheck = false) {
				if (bytes[i] < other.bytes[i])
					return -1;
				if (other.bytes[i] < bytes[i])
					return 1;
				i++;
			}
			if (other.length > length)
				return -1;
			if (length > other.length)
				return 1;
			return 0;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					"pd.D(" + b + ',' + (other != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Always stores l in EntityRegistry.stream; the counter is bumped only when i is 1753.
	 */
	static final void setStream(Stream l, int i) {
		try {
			EntityRegistry.stream = l;
			if (i != 1753) {
				return;
			}
			setStreamCalls++;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					"pd.RA(" + (l != null ? "{...}" : "null") + ',' + i + ')');
		}
	}

	/**
	 * Index of the first byte equal to i, or -1. check must be 3557; any other value returns 108
	 * without searching.
	 */
	final int indexOfChar(int i, int check) {
		try {
			indexOfCharCalls++;
			if (check != 3557)
				return 108;
			return indexOfByte((byte) 125, 0, i);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.W(" + i + ',' + check + ')');
		}
	}

	/**
	 * Parses a signed int in the given radix (1..36, otherwise 10) and throws
	 * NumberFormatException on bad input, which the catch wraps. A sign is accepted only at index
	 * 0; 0-9 give 0-9, and A-Z or a-z give 10-35. check must be -1, otherwise -28 is returned.
	 */
	private final int parseInt(int check, int radix) {
		int offset = client.flowFlag;
		try {
			if (radix < 1 || radix > 36)
				radix = 10;
			parseIntCalls++;
			boolean negative = false;
			boolean valid = false;
			int result = 0;
			if (check != -1)
				return -28;
			int index = 0;
			for (boolean skipCheck = offset != 0; skipCheck || index < length; skipCheck = false) {
				int c = 0xff & bytes[index];
				digit: {
					if (index == 0) {
						if (c == 45) {
							negative = true;
							if (offset == 0)
								break digit;
						}
						if (c == 43 && offset == 0)
							break digit;
					}
					letter: {
						if (c < 48 || c > 57) {
							if (c >= 65 && c <= 90) {
								c -= 55;
								if (offset == 0)
									break letter;
							}
							if (c < 97 || c > 122)
								throw new NumberFormatException();
							c -= 87;
							if (offset != 0)
								c -= 48;
						} else {
							c -= 48;
						}
					}
					if (radix <= c)
						throw new NumberFormatException();
					// Digits of a negative number are subtracted as they accumulate, so
					// "-2147483648" parses even though 2147483648 does not fit in an int.
					if (negative)
						c = -c;
					// Wrap-around is caught by dividing back: with radix 10 and result 214748364,
					// digit 8 gives 2147483648, which wraps to -2147483648; divided by 10 that is
					// -214748364, not the old result, so parsing throws.
					int next = radix * result + c;
					if (next / radix != result)
						throw new NumberFormatException();
					valid = true;
					result = next;
				}
				index++;
			}
			// Empty text or a lone sign has no digit and is rejected.
			if (!valid)
				throw new NumberFormatException();
			return result;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.PA(" + check + ',' + radix + ')');
		}
	}

	// a string of asterisks with the same length
	final StringNode copy(int i) {
		int offset = client.flowFlag;
		try {
			cloneCalls++;
			StringNode copy = new StringNode();
			copy.length = length;
			copy.bytes = new byte[length];
			// Only i = 102 yields the masked copy; any other value returns null.
			if (i != 102)
				return null;
			int index = 0;
			for (boolean skipCheck = offset != 0; skipCheck || index < length; skipCheck = false) {
				copy.bytes[index] = (byte) 42;
				index++;
			}
			return copy;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.Q(" + i + ')');
		}
	}

	/**
	 * Polynomial hash over unsigned bytes: (result << 5) - result is result * 31, so "ab" gives 97
	 * * 31 + 98 = 3105. Overflow wraps, and spare capacity beyond length never counts.
	 */
	final int computeHash(boolean i) {
		try {
			computeHashCalls++;
			int result = 0;
			if (i) {
				bytes = null;
			}

			for (int index = 0; index < length; index++)
				result = (result << 5) - result + (bytes[index] & 0xff);
			return result;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.G(" + i + ')');
		}
	}

	public final boolean equals(Object o) {
		try {
			equalsCalls++;
			// Always throws, so StringNode cannot be compared through Object.equals; matches and
			// equalsIgnoreCase do that.
			throw new RuntimeException();
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.equals(" + (o != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Builds a new node holding bytes start..end-1 in an exact-size array; start 2 and end 5 copy
	 * three bytes. If end is below start, the size is negative and NegativeArraySizeException is
	 * wrapped by the catch.
	 */
	final StringNode copyRange(int end, byte check, int start) {
		try {
			if (check != 116)
				constantDb = null;
			StringNode substring = new StringNode();
			substringCalls++;
			substring.length = -start + end;
			substring.bytes = new byte[end - start];
			ArrayUtil.arraycopy(bytes, start, substring.bytes, 0, substring.length);
			return substring;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.IA(" + end + ',' + check + ',' + start + ')');
		}
	}

	// underscores become spaces and each word starts with a capital letter
	final StringNode toUpperCaseLatin(int i) {
		int offset = client.flowFlag;
		try {
			if (i != -14211)
				copyRange(-34, (byte) 69, 96);
			StringNode result = new StringNode();
			result.length = length;
			normalizeCalls++;
			// Only an underscore starts a new word; a space or any other byte is copied and clears
			// the flag, so "a_b" becomes "A B" but "a b" becomes "A b". Capitals are kept and
			// never lowered.
			boolean capitalize = true;
			result.bytes = new byte[length];
			int index = 0;
			for (boolean skipCheck = offset != 0; skipCheck || index < length; skipCheck = false) {
				byte c = bytes[index];
				convert: {
					if (c == 95) {
						result.bytes[index] = 32;
						capitalize = true;
						if (offset == 0)
							break convert;
					}
					if (c < 97 || c > 122 || !capitalize) {
						result.bytes[index] = c;
						capitalize = false;
						if (offset != 0) {
							capitalize = false;
							result.bytes[index] = (byte) (c - 32);
						}
					} else {
						capitalize = false;
						result.bytes[index] = (byte) (c - 32);
					}
				}
				index++;
			}
			return result;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.QA(" + i + ')');
		}
	}

	/**
	 * Overwrites bytes from idx with insert's content, growing to a power of two if needed and
	 * extending length when the write runs past the end. idx may equal length, which appends, but
	 * may not exceed it. Example: "hello" in a 5-byte array, idx 3, insert "LOWS": 7 bytes are
	 * needed, capacity becomes 8, and the result is "helLOWS" of length 7.
	 */
	final StringNode writeAt(byte b, int idx, StringNode insert) {
		int offset = client.flowFlag;
		try {
			writeAtCalls++;
			if (!hashValid)
				throw new IllegalArgumentException();
			if (length < idx)
				throw new IllegalArgumentException();
			hash = 0;
			// b must be at most -13 or at least 105; otherwise (46 - b) / 59 is 0 and
			// ArithmeticException follows.
			int check = 92 / ((46 - b) / 59);
			if (bytes.length < idx + insert.length) {
				int newCap = 1;
				for (boolean skipCheck = offset != 0; skipCheck || newCap < idx + insert.length; skipCheck = false)
					newCap += newCap;
				byte[] newBytes = new byte[newCap];
				ArrayUtil.arraycopy(bytes, 0, newBytes, 0, length);
				bytes = newBytes;
			}
			ArrayUtil.arraycopy(insert.bytes, 0, bytes, idx, insert.length);
			if (idx + insert.length > length) {
				length = insert.length + idx;
			}
			return this;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					"pd.R(" + b + ',' + idx + ',' + (insert != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Packs the text into a base-37 long: A-Z and a-z both map to 1-26, 0-9 map to 27-36, and any
	 * other byte maps to 0. "ab" gives 1 * 37 + 2 = 39.
	 */
	final long parseBase37(byte b) {
		int offset = client.flowFlag;
		try {
			long result = 0L;
			parseBase37Calls++;
			if (b < 52)
				constantGb = null;
			int i = 0;
			boolean skipCheck = offset != 0;
			// at most 12 characters are encoded
			while (skipCheck || i < length && i < 12) {
				skipCheck = false;
				result *= 37L;
				byte c = bytes[i];
				digit: {
					if (c >= 65 && c <= 90) {
						result += (long) (c - 64);
						if (offset == 0)
							break digit;
					}
					if (c < 97 || c > 122) {
						if (c >= 48 && c <= 57) {
							result += (long) (c + 27 - 48);
							if (offset != 0)
								result += (long) (1 + c - 97);
						}
					} else {
						result += (long) (1 + c - 97);
					}
				}
				i++;
			}
			// drop trailing zero digits
			for (boolean skipZeroCheck = i < length && offset != 0; skipZeroCheck
					|| result % 37L == 0L && result != 0L; skipZeroCheck = false)
				result /= 37L;
			// The loop above erases trailing unmapped bytes: "a " first gives 37, is divided down
			// to 1, and so packs the same as "a".
			return result;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.B(" + b + ')');
		}
	}

	/**
	 * Returns the used length, not the capacity of bytes.
	 */
	final int length(int i) {
		try {
			if (i != -123)
				trimToSize((byte) 32);
			lengthCalls++;
			return length;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.CA(" + i + ')');
		}
	}

	/**
	 * Position of the first occurrence of other, or -1, found by kmpSearch from index 0; an empty
	 * other is found at 0.
	 */
	final int indexOf(int check, StringNode other) {
		try {
			if (check != -34)
				constantDb = null;
			indexOfCalls++;
			return kmpSearch((byte) -83, 0, other);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					"pd.E(" + check + ',' + (other != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Reads a map-region packet from Buffer.incoming, fills MapGrid.regionKeys, MapIndex.regionIds
	 * and the two file-id arrays, then hands header values to MapRenderer.loadRegion. When suffix
	 * is true, a bit-packed 4 x 13 x 13 chunk grid is read into TileData.chunks; when false,
	 * regions are derived from two header values. The reads follow the packet's byte order, so
	 * none may be reordered. flushOutput runs first when plainText is false.
	 */
	static final void loadMapData(boolean suffix, boolean plainText) {
		int offset = client.flowFlag;
		try {
			loadMapCalls++;
			if (!plainText)
				flushOutput((byte) -35);
			MapMode.useTemplates = suffix;
			if (MapMode.useTemplates) {
				Buffer.incoming.initBitAccess(28901);
				// the layout is sent as 4 planes of 13x13 chunk references
				int zPlane = 0;
				for (boolean skipPlane = offset != 0; skipPlane || zPlane < 4; skipPlane = false) {
					int x = 0;
					for (boolean skipX = offset != 0; skipX || x < 13; skipX = false) {
						int z = 0;
						for (boolean skipZ = offset != 0; skipZ || z < 13; skipZ = false) {
							// A 1-bit flag says whether a 26-bit chunk reference follows; an
							// absent chunk is stored as -1.
							if (Buffer.incoming.readBits(1, 8) == 1) {
								TileData.chunks[zPlane][x][z] = Buffer.incoming.readBits(26, 8);
								if (offset != 0)
									TileData.chunks[zPlane][x][z] = -1;
							} else
								TileData.chunks[zPlane][x][z] = -1;
							z++;
						}
						x++;
					}
					zPlane++;
				}
				Buffer.incoming.endBitAccess(7);
				// After the bit block closes, every byte left before ClientStateHandler.packetSize is
				// counted as key data, four 4-byte ints per region, hence the division by 16. The
				// 8 bytes of fields read after the keys are fewer than 16, so flooring drops them:
				// 3 key sets plus those fields leave 56 bytes, and 56 / 16 is still 3.
				int maskLen = (-Buffer.incoming.position + ClientStateHandler.packetSize) / 16;
				MapGrid.regionKeys = new int[maskLen][4];
				int region = 0;
				for (boolean skipRegion = offset != 0; skipRegion || region < maskLen; skipRegion = false) {
					int key = 0;
					for (boolean skipKey = offset != 0; skipKey || key < 4; skipKey = false) {
						MapGrid.regionKeys[region][key] = Buffer.incoming.readIntMixed(false);
						key++;
					}
					region++;
				}
				int localHeight = Buffer.incoming.readUnsignedShortAdd(-957401312);
				int startLen = Buffer.incoming.readUnsignedShort((byte) -102);
				int leftCount = Buffer.incoming.readUnsignedShortAdd(-957401312);
				int startCount = Buffer.incoming.readUnsignedByteNeg((byte) -112);
				int idx = Buffer.incoming.readByteSubtract(-2);
				// Each per-region array gets maskLen slots, one per key set read above.
				Stream.mapFileIds = new int[maskLen];
				TileData.landscapeFileIds = new int[maskLen];
				MapIndex.regionIds = new int[maskLen];
				client.terrainData = new byte[maskLen][];
				VertexNormal.objectData = new byte[maskLen][];
				int index = 0;
				int plane = 0;
				for (boolean skipPlane = offset != 0; skipPlane || plane < 4; skipPlane = false) {
					int x = 0;
					for (boolean skipX = offset != 0; skipX || x < 13; skipX = false) {
						int z = 0;
						for (boolean skipZ = offset != 0; skipZ || z < 13; skipZ = false) {
							int chunk = TileData.chunks[plane][x][z];
							if (chunk != -1) {
								// The chunk holds an x value in bits 14-23 and a y value in bits
								// 3-13; each divided by 8 gives the region coordinate, with x in
								// the id's high byte. A chunk with both values 400 gives region
								// 50, 50 and id 50 * 256 + 50 = 12850.
								int regionId = ((0x3ff & chunk >> 14) / 8 << 8) + ((chunk & 0x3ffa) >> 3) / 8;
								int known = 0;
								// A linear scan over the ids stored so far; a repeat marks this id
								// -1, so each region is listed once and index counts distinct
								// regions.
								for (boolean skipKnown = offset != 0; skipKnown || known < index; skipKnown = false) {
									if (regionId == MapIndex.regionIds[known]) {
										regionId = -1;
										if (offset == 0)
											break;
									}
									known++;
								}
								if (regionId != -1) {
									MapIndex.regionIds[index] = regionId;
									int regionY = 0xff & regionId;
									int regionX = regionId >> 8 & 0xff;
									// Each file id is a CacheIndex.mapIndex group looked up by a
									// name joined from a prefix, region x, a separator and region
									// y; the second lookup differs only in its prefix and in
									// passing plainText to intToText.
									Stream.mapFileIds[index] = CacheIndex.mapIndex.getGroupId(Cache.concat(
											new StringNode[] { MapText.mapPrefix, Config.intToText(regionX, true),
													LinkedListHolder.separator, Config.intToText(regionY, true) },
											true), (byte) 42);
									TileData.landscapeFileIds[index] = CacheIndex.mapIndex.getGroupId(Cache.concat(
											new StringNode[] { MapLoader.loadingText, Config.intToText(regionX, true),
													LinkedListHolder.separator, Config.intToText(regionY, plainText) },
											true), (byte) 120);
									index++;
								}
							}
							z++;
						}
						x++;
					}
					plane++;
				}
				MapRenderer.loadRegion(idx, (byte) 111, startCount, leftCount, localHeight, startLen);
				return;
			}
			// Without templates, the header is five 2-byte values, and the key sets fill the rest
			// of the packet as in the other branch.
			int startLen = Buffer.incoming.readUnsignedShortAdd(-957401312);
			int localHeight = Buffer.incoming.readUnsignedShortAdd(-957401312);
			int mapHeight = Buffer.incoming.readUnsignedShortAdd(-957401312);
			int packedValue = Buffer.incoming.readUnsignedShort((byte) -103);
			int leftCount = Buffer.incoming.readUnsignedShortAdd(-957401312);
			int maskLen = (ClientStateHandler.packetSize + -Buffer.incoming.position) / 16;
			MapGrid.regionKeys = new int[maskLen][4];
			int region = 0;
			for (boolean skipRegion = offset != 0; skipRegion || region < maskLen; skipRegion = false) {
				int plane = 0;
				for (boolean skipKey = offset != 0; skipKey || plane < 4; skipKey = false) {
					MapGrid.regionKeys[region][plane] = Buffer.incoming.readIntMixed(false);
					plane++;
				}
				region++;
			}
			TileData.landscapeFileIds = new int[maskLen];
			VertexNormal.objectData = new byte[maskLen][];
			MapIndex.regionIds = new int[maskLen];
			Stream.mapFileIds = new int[maskLen];
			boolean restrictedRaid = false;
			// restrictedRaid is set for two exact header pairs: mapHeight / 8 of 48 or 49 with
			// localHeight / 8 of 48, or mapHeight / 8 of 48 with localHeight / 8 of 148. For
			// example, mapHeight 390 and localHeight 390 both give 48.
			if ((mapHeight / 8 == 48 || mapHeight / 8 == 49) && localHeight / 8 == 48)
				restrictedRaid = true;
			client.terrainData = new byte[maskLen][];
			if (mapHeight / 8 == 48 && localHeight / 8 == 148)
				restrictedRaid = true;
			int index = 0;
			// Regions run from (value - 6) / 8 to (value + 6) / 8 on both axes. With mapHeight
			// 3222 and localHeight 3218, x covers 402..403 and y covers 401..403: six regions with
			// ids (x << 8) + y.
			int minX = (mapHeight - 6) / 8;
			for (boolean skipX = offset != 0; skipX || minX <= (6 + mapHeight) / 8; skipX = false) {
				int regionY = (-6 + localHeight) / 8;
				for (boolean skipY = offset != 0; skipY || regionY <= (localHeight + 6) / 8; skipY = false) {
					int regionId = (minX << 8) + regionY;
					// When restrictedRaid is set, regions with y of 49, 147 or 149, with x of 50,
					// or the pair x 49, y 47 are skipped and get no slot.
					if (!restrictedRaid || regionY != 49 && regionY != 149 && regionY != 147 && minX != 50
							&& (minX != 49 || regionY != 47 || offset != 0)) {
						MapIndex.regionIds[index] = regionId;
						Stream.mapFileIds[index] = CacheIndex.mapIndex.getGroupId(Cache.concat(new StringNode[] {
								MapText.mapPrefix, Config.intToText(minX, true), LinkedListHolder.separator,
								Config.intToText(regionY, true) }, true), (byte) 40);
						TileData.landscapeFileIds[index] = CacheIndex.mapIndex.getGroupId(Cache.concat(new StringNode[] {
								MapLoader.loadingText, Config.intToText(minX, true), LinkedListHolder.separator,
								Config.intToText(regionY, plainText) }, true), (byte) 87);
						index++;
					}
					regionY++;
				}
				minX++;
			}
			// The header values reach loadRegion in a different argument order from the template
			// branch's call.
			MapRenderer.loadRegion(mapHeight, (byte) -125, localHeight, leftCount, startLen, packedValue);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.U(" + suffix + ',' + plainText + ')');
		}
	}

	/**
	 * Base-10 parse through parseInt, which throws on bad text. With i false, the array is first
	 * trimmed to size, which throws on an interned node.
	 */
	final int parseIntDefault(boolean i) {
		try {
			if (!i)
				trimToSize((byte) -124);
			parseIntDefaultCalls++;
			return parseInt(-1, 10);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.K(" + i + ')');
		}
	}

	// sentence case: a capital after '.', '!' and '?', lower case elsewhere
	final StringNode capitalize(byte b) {
		int offset = client.flowFlag;
		try {
			capitalizeCalls++;
			// b must be at most -72 or at least 26; otherwise (-23 - b) / 49 is 0 and
			// ArithmeticException follows.
			int check = -111 / ((-23 - b) / 49);
			StringNode result = new StringNode();
			boolean capitalize = true;
			result.length = length;
			result.bytes = new byte[length];
			int index = 0;
			for (boolean skipCheck = offset != 0; skipCheck || index < length; skipCheck = false) {
				byte c = bytes[index];
				convert: {
					if (c >= 97 && c <= 122 || c >= -32 && c <= -2 && c != -9) {
						if (capitalize)
							c -= 32;
						capitalize = false;
						if (offset == 0)
							break convert;
					}
					if (c >= 65 && c <= 90 || c >= -64 && c <= -34 && c != -41) {
						if (!capitalize)
							c += 32;
						capitalize = false;
					}
				}
				// Only '.', '!' and '?' arm the flag, and the spaces after them keep it armed, so
				// "hi. yo" becomes "Hi. Yo" and "HELLO" becomes "Hello". Latin-1 letters fold too,
				// leaving 0xD7 and 0xF7 alone.
				if (c == 46 || c == 33 || c == 63)
					capitalize = true;
				result.bytes[index] = c;
				index++;
			}
			return result;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.KA(" + b + ')');
		}
	}

	/**
	 * Returns an exact-length copy of the content without spare capacity, so later edits to this
	 * node don't show in the array.
	 */
	final byte[] toByteArray(int i) {
		try {
			if (i != 0)
				constantGb = null;
			toByteArrayCalls++;
			byte[] result = new byte[length];
			ArrayUtil.arraycopy(bytes, 0, result, 0, length);
			return result;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.JA(" + i + ')');
		}
	}

	/**
	 * The same multiply-by-31 step as computeHash, but in a long: "ab" gives 3105 in both, and
	 * longer texts differ once the int version wraps. i must be -35 or less, otherwise -75 is
	 * returned.
	 */
	private final long hashLong(int i) {
		try {
			hashLongCalls++;
			if (i > -35)
				return -75L;
			long hash = 0L;
			for (int index = 0; index < length; index++)
				hash = -hash + ((hash << 5) + (bytes[index] & 0xffL));
			return hash;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.FA(" + i + ')');
		}
	}

	// lower-case letters and digits, other characters as '_', at most 12 long
	final StringNode toIdentifier(int i) {
		int offset = client.flowFlag;
		try {
			identifierCalls++;
			int count = 0;
			StringNode result = new StringNode();
			result.bytes = new byte[12];
			result.length = 0;
			int index = 0;
			for (boolean skipCheck = offset != 0; skipCheck || index < length; skipCheck = false) {
				convert: {
					if (bytes[index] >= 65 && bytes[index] <= 90) {
						result.bytes[count++] = (byte) (bytes[index] - 65 + 97);
						result.length = count;
						if (offset == 0)
							break convert;
					}
					if (bytes[index] >= 97 && bytes[index] <= 122 || bytes[index] >= 48 && bytes[index] <= 57) {
						result.bytes[count++] = bytes[index];
						result.length = count;
						if (offset == 0)
							break convert;
					}
					// An underscore is written only after some letter or digit, and only letters
					// and digits update length, so leading and trailing separators drop out: "
					// Bob Smith!" becomes "bob_smith" and "a  b" becomes "a__b".
					if (count > 0)
						result.bytes[count++] = (byte) 95;
				}
				// Stops once 12 bytes, the array's size, are written; a separator written last
				// there is not counted in length.
				if (count == 12 && offset == 0)
					break;
				index++;
			}
			if (i != 16368)
				stringWidthDraw(119, -110, null, -47);
			return result;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.LA(" + i + ')');
		}
	}

	/**
	 * Strips bytes 0-32 and 0xA0 (the Latin-1 no-break space) from both ends. When nothing is
	 * stripped it returns this node itself, otherwise a new exact-size copy: "  hi " gives "hi",
	 * and non-empty all-blank text gives an empty node.
	 */
	final StringNode trim(int i) {
		int offset = client.flowFlag;
		try {
			int startOffset = 0;
			trimSpacesCalls++;
			for (boolean skipCheck = offset != 0; skipCheck || length > startOffset
					&& (bytes[startOffset] >= 0 && bytes[startOffset] <= 32
							|| (bytes[startOffset] & 0xff) == 160); skipCheck = false)
				startOffset++;
			int endOffset = length;
			for (boolean skipCheck = offset != 0; skipCheck || startOffset < endOffset
					&& (bytes[endOffset - 1] >= 0 && bytes[endOffset - 1] <= 32
							|| (bytes[endOffset - 1] & 0xff) == 160); skipCheck = false)
				endOffset--;
			if (startOffset == 0 && length == endOffset)
				return this;
			StringNode trimmed = new StringNode();
			trimmed.length = endOffset - startOffset;
			trimmed.bytes = new byte[trimmed.length];
			int index = 0;
			for (boolean skipCheck = offset != 0; skipCheck || index < trimmed.length; skipCheck = false) {
				trimmed.bytes[index] = bytes[index + startOffset];
				index++;
			}
			if (i != 11083)
				appendCharHashed(-46, 44);
			return trimmed;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.H(" + i + ')');
		}
	}

	/**
	 * Draws the text with g at (x, y), decoding each byte as one ISO-8859-1 char; the decode
	 * without a charset is used only if that charset is unsupported.
	 */
	final void stringWidthDraw(int i, int x, Graphics g, int y) {
		try {
			if (i != 0)
				startsWith(39, (StringNode) null);
			String s;
			try {
				s = new String(bytes, 0, length, "ISO-8859-1");
			} catch (UnsupportedEncodingException encodingException) {
				s = new String(bytes, 0, length);
			}
			g.drawString(s, x, y);
			drawCalls++;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					"pd.F(" + i + ',' + x + ',' + (g != null ? "{...}" : "null") + ',' + y + ')');
		}
	}

	/**
	 * Follows parseInt's digit rules but returns false instead of throwing, and true needs at
	 * least one digit. With radix 16, "ff" is true; with radix 10, "12a" is false because 'a' is
	 * 10.
	 */
	private final boolean isInteger(int radix, byte b) {
		int offset = client.flowFlag;
		try {
			if (radix < 1 || radix > 36)
				radix = 10;
			boolean valid = false;
			int result = 0;
			if (b != 28)
				constantH = null;
			isIntegerCalls++;
			boolean negative = false;
			int index = 0;
			for (boolean skipCheck = offset != 0; skipCheck || index < length; skipCheck = false) {
				int charVal = 0xff & bytes[index];
				digit: {
					if (index == 0) {
						if (charVal == 45) {
							negative = true;
							if (offset == 0)
								break digit;
						}
						if (charVal == 43 && offset == 0)
							break digit;
					}
					letter: {
						if (charVal < 48 || charVal > 57) {
							if (charVal >= 65 && charVal <= 90) {
								charVal -= 55;
								if (offset == 0)
									break letter;
							}
							if (charVal < 97 || charVal > 122)
								return false;
							charVal -= 87;
							if (offset != 0)
								return false;
						} else {
							charVal -= 48;
						}
					}
					if (radix <= charVal)
						return false;
					if (negative)
						charVal = -charVal;
					int newResult = radix * result + charVal;
					if (newResult / radix != result)
						return false;
					result = newResult;
					valid = true;
				}
				index++;
			}
			return valid;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.I(" + radix + ',' + b + ')');
		}
	}

	/**
	 * A Boyer-Moore search for insert in this text, starting at offset. It builds a bad-byte table
	 * (fail) and a good-suffix table (skip), compares right to left, and on a mismatch moves by
	 * the larger of the two shifts. Returns the start of the first match or -1; an empty pattern
	 * searched from 0 matches at 0.
	 */
	private final int kmpSearch(byte b, int offset, StringNode insert) {
		int offset1 = client.flowFlag;
		try {
			kmpCalls++;
			int[] skip = new int[insert.length];
			int[] fail = new int[256];
			int[] overlap = new int[insert.length];
			int k = 0;
			// Bytes absent from the pattern shift by its whole length; the next loop records each
			// pattern byte's distance from its last occurrence to the end. For "ab", fail['a'] is
			// 1, fail['b'] is 0 and every other entry is 2.
			for (boolean skipCheck = offset1 != 0; skipCheck || k < fail.length; skipCheck = false) {
				fail[k] = insert.length;
				k++;
			}
			int m = 1;
			for (boolean skipCheck = offset1 != 0; skipCheck || m <= insert.length; skipCheck = false) {
				// 2 * length - m is the starting good-suffix shift for position m; the passes
				// below only ever lower entries of skip.
				skip[m - 1] = (insert.length << 1) - m;
				fail[MapLoader.bitAnd(insert.bytes[m - 1], 255)] = insert.length - m;
				m++;
			}
			int k1 = insert.length + 1;
			int m1 = insert.length;
			for (boolean skipCheck = offset1 != 0; skipCheck || m1 > 0; skipCheck = false) {
				overlap[m1 - 1] = k1;
				for (boolean skipInner = offset1 != 0; skipInner
						|| k1 <= insert.length && insert.bytes[k1 - 1] != insert.bytes[m1 - 1]; skipInner = false) {
					if (insert.length - m1 <= skip[k1 - 1])
						skip[k1 - 1] = insert.length - m1;
					k1 = overlap[k1 - 1];
				}
				m1--;
				k1--;
			}
			int pos = k1;
			int period = 1 + (insert.length - pos);
			int from = 1;
			int value = 0;
			int j = 1;
			boolean skipFirst = false;
			if (b >= -75) {
				substringFrom(114, 14);
				skipFirst = offset1 != 0;
			}
			for (; skipFirst || j <= period; skipFirst = false) {
				overlap[j - 1] = value;
				for (boolean skipInner = offset1 != 0; skipInner
						|| value >= 1 && insert.bytes[value - 1] != insert.bytes[j - 1]; skipInner = false)
					value = overlap[value - 1];
				j++;
				value++;
			}
			for (boolean skipCheck = offset1 != 0; skipCheck || pos < insert.length; skipCheck = false) {
				int i = from;
				for (boolean skipInner = offset1 != 0; skipInner || i <= pos; skipInner = false) {
					if (skip[i - 1] >= insert.length + (pos - i))
						skip[i - 1] = pos - i + insert.length;
					i++;
				}
				from = 1 + pos;
				pos = period + pos - overlap[period - 1];
				period = overlap[period - 1];
			}
			// textIdx starts at the text byte under the pattern's last byte. Matching walks both
			// indexes down, so after a full match textIdx + 1 is the start of the match.
			int textIdx = insert.length + offset - 1;
			for (boolean skipCheck = offset1 != 0; skipCheck || textIdx < length; skipCheck = false) {
				int patternIdx = insert.length - 1;
				for (boolean skipInner = offset1 != 0; skipInner
						|| patternIdx >= 0 && bytes[textIdx] == insert.bytes[patternIdx]; skipInner = false) {
					textIdx--;
					patternIdx--;
				}
				if (patternIdx == -1)
					return 1 + textIdx;
				// Both shifts are counted from the mismatch position, where textIdx now sits after
				// walking left.
				textIdx += Math.max(fail[bytes[textIdx] & 0xff], skip[patternIdx]);
			}
			return -1;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					"pd.T(" + b + ',' + offset + ',' + (insert != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Compares the last other.length bytes exactly; an empty other is a suffix of every text. b
	 * must be 112, otherwise true is returned without comparing.
	 */
	final boolean endsWith(StringNode other, byte b) {
		int offset = client.flowFlag;
		try {
			endsWithCalls++;
			if (b != 112)
				return true;
			if (other.length > length)
				return false;
			int baseOffset = length - other.length;
			int i = 0;
			for (boolean skipCheck = offset != 0; skipCheck || i < other.length; skipCheck = false) {
				if (other.bytes[i] != bytes[i + baseOffset])
					return false;
				i++;
			}
			return true;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					"pd.DA(" + (other != null ? "{...}" : "null") + ',' + b + ')');
		}
	}

	/**
	 * Returns a lower-cased copy as a new node, folding the same letters as equalsIgnoreCase; b
	 * must be 46, otherwise null.
	 */
	final StringNode toByteArrayLower(byte b) {
		int offset = client.flowFlag;
		try {
			lowerCopyCalls++;
			StringNode result = new StringNode();
			result.length = length;
			result.bytes = new byte[length];
			if (b != 46)
				return null;
			int i = 0;
			for (boolean skipCheck = offset != 0; skipCheck || i < length; skipCheck = false) {
				byte c = bytes[i];
				if (c >= 65 && c <= 90 || c >= -64 && c <= -34 && c != -41)
					c += 32;
				result.bytes[i] = c;
				i++;
			}
			return result;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.EA(" + b + ')');
		}
	}

	/**
	 * Pixel width of the text under the given font metrics, decoded as ISO-8859-1 exactly as
	 * stringWidthDraw decodes it, so measuring and drawing agree.
	 */
	final int stringWidth(int i, FontMetrics fontmetrics) {
		try {
			stringWidthCalls++;
			if (i != 0)
				toIdentifier(-50);
			String s;
			try {
				s = new String(bytes, 0, length, "ISO-8859-1");
			} catch (UnsupportedEncodingException encodingException) {
				s = new String(bytes, 0, length);
			}
			return fontmetrics.stringWidth(s);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					"pd.C(" + i + ',' + (fontmetrics != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Appends byte i in place and returns this; i must be 1..255 and the node must not be
	 * interned. When full, the array grows to the smallest power of two above length: 8 becomes
	 * 16, and an empty array becomes 1.
	 */
	final StringNode appendCharHashed(int i, int newHash) {
		int offset = client.flowFlag;
		try {
			upperCalls++;
			if (i <= 0 || i > 255)
				throw new IllegalArgumentException("invalid char");
			if (!hashValid)
				throw new IllegalArgumentException();
			hash = 0;
			if (length == bytes.length) {
				int newCap = 1;
				for (boolean skipCheck = offset != 0; skipCheck || newCap <= length; skipCheck = false)
					newCap += newCap;
				byte[] newBytes = new byte[newCap];
				ArrayUtil.arraycopy(bytes, 0, newBytes, 0, length);
				bytes = newBytes;
			}
			bytes[length++] = (byte) i;
			return this;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.GA(" + i + ',' + newHash + ')');
		}
	}

	/**
	 * Copies bytes fromIdx..toExclusive-1 into dst at toIdx and returns the count, e.g. 2 and 6
	 * give 4. b must be at most -19 or at least 87; otherwise (b - 34) / 53 is 0 and the % throws
	 * ArithmeticException.
	 */
	final int copyTo(int fromIdx, byte b, int toIdx, int toExclusive, byte[] dst) {
		try {
			int check = 98 % ((b - 34) / 53);
			copyCalls++;
			ArrayUtil.arraycopy(bytes, fromIdx, dst, toIdx, -fromIdx + toExclusive);
			return toExclusive - fromIdx;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "pd.L(" + fromIdx + ',' + b + ',' + toIdx + ','
					+ toExclusive + ',' + (dst != null ? "{...}" : "null") + ')');
		}
	}

	/**
	 * Loads a class by name, turning the checked ClassNotFoundException into a
	 * NoClassDefFoundError with the same message.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

	/**
	 * The player's name as a base-37 number, set when a login starts; 0 before. Error reports
	 * carry it.
	 */
	static long nameHash;
	/**
	 * Child component under the mouse in the main area, kept from the last hover pass; -1 when
	 * none.
	 */
	static int mainHoverChild = -1;
}
