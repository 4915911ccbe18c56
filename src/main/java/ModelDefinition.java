/**
 * Holds one definition decoded from a byte stream and builds Model instances from it, using files
 * loaded from Skeleton.modelArchive. readOpcodes reads opcodes until it meets a zero and hands
 * each one to decodeOpcode, which fills the frame ids, offsets, color pairs, scales and variant
 * tables. isValid and isReady check that the archive files a build needs are ready, using the same
 * frame choices as toModel and buildTransformed, so callers can poll them before building.
 * buildAnimated and withFrame can switch to another definition through AnimationSet.get when a
 * variant threshold matches the argument. Each method wraps a RuntimeException with ErrorWrapper,
 * adding a tag and its arguments, and static fields hold shared text and tables that
 * releaseStatics clears.
 */
final class ModelDefinition extends Buffer {
	static IndexedSprite cachedModel;
	int extraCount;
	static int callCount;
	/**
	 * Five slots filled by opcodes 30 to 34. A value equal, ignoring case, to
	 * MenuOptions.labelHidden is stored as null, and the constructor puts
	 * AnimationSet.defaultAction in slot 2.
	 */
	StringNode[] textureRefs;
	/**
	 * Thresholds paired by index with faceIds, filled by opcodes 100 to 109. A zero marks a slot
	 * that is never selected.
	 */
	int[] faceTags;

	/**
	 * Checks the same frame pair that toModel loads: baseFrame and secondaryFrame, or rawFrame and
	 * thirdFrame when useRaw is set. A primary of -1 counts as ready because toModel then returns
	 * null without loading anything, and a second frame of -1 is skipped.
	 */
	final boolean isValid(boolean useRaw, byte salt) {
		try {
			int primaryFrame = baseFrame;
			loadCount++;
			int chosenFrame = secondaryFrame;
			if (useRaw) {
				primaryFrame = rawFrame;
				chosenFrame = thirdFrame;
			}
			if (primaryFrame == -1)
				return true;
			boolean primaryReady = true;
			if (!Skeleton.modelArchive.isFileReady(primaryFrame, 18345, 0))
				primaryReady = false;
			if (chosenFrame != -1 && !Skeleton.modelArchive.isFileReady(chosenFrame, 18345, 0))
				primaryReady = false;
			int dummy = -39 % ((-44 - salt) / 41);
			return primaryReady;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, "sc.S(" + useRaw + ',' + salt + ')');
		}
	}

	/**
	 * Drains the AnimationSet.definitions queue with the argument. For any argument other than -1
	 * it then clears the static fields through releaseStatics.
	 */
	static final void releaseCache(int dummy) {
		try {
			pathCount++;
			AnimationSet.definitions.drainQueue(dummy);
			if (dummy == -1)
				return;
			releaseStatics((byte) 6);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, "sc.M(" + dummy + ')');
		}
	}

	/**
	 * Returns null when the chosen primary frame is -1. Otherwise it loads that model and, when a
	 * second frame is set, merges the two through the Model array constructor with a count of 2,
	 * then applies the color pairs. A salt other than 121 first calls buildTransformed and
	 * discards its result.
	 */
	final Model toModel(boolean useRaw, byte salt) {
		int shiftScale = client.flowFlag;
		try {
			ticks++;
			if (salt != 121)
				buildTransformed(false, -112);
			int primaryFrame = baseFrame;
			int chosenFrame = secondaryFrame;
			if (useRaw) {
				chosenFrame = thirdFrame;
				primaryFrame = rawFrame;
			}
			if (primaryFrame == -1)
				return null;
			Model primaryModel = Model.load(Skeleton.modelArchive, primaryFrame, 0);
			if (chosenFrame != -1) {
				Model chosenModel = Model.load(Skeleton.modelArchive, chosenFrame, 0);
				Model bothModels[] = { primaryModel, chosenModel };
				primaryModel = new Model(bothModels, 2);
			}
			if (extraColors != null) {
				int index = 0;
				// With client.flowFlag at zero the flag starts true, so the loop alternates a
				// bound check with one replacement. With two pairs it runs check 0, replace 0,
				// check 1, replace 1, then check 2 breaks.
				for (boolean flag = shiftScale == 0;;) {
					if (flag) {
						if (extraColors.length <= index)
							break;
						flag = false;
						continue;
					}
					primaryModel.replaceFaceColor(extraColors[index],
							colorTable[index]);
					index++;
					flag = true;
				}
			}
			return primaryModel;
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrapException(exception, "sc.N(" + useRaw + ','
					+ salt + ')');
		}
	}

	/**
	 * Defaults to 128, like scaleX and scaleZ. buildAnimated rescales only when at least one of
	 * the three differs from 128. Opcode 111 sets it.
	 */
	private int scaleY = 128;

	/**
	 * Stores the argument in the shared FlagHolder.priority and counts the call in frameCount.
	 */
	static final void setPriority(int priority, boolean flag) {
		try {
			if (flag)
				setPriority(-67, true);
			FlagHolder.priority = priority;
			frameCount++;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, "sc.Q(" + priority + ','
					+ flag + ')');
		}
	}

	/**
	 * Picks primaryFrame, animFrame and altFrame, or primaryFrameUnused, altFrame2 and colorIndex
	 * when useRaw is set. It returns null when the first of these is -1, then merges up to three
	 * models, shifts the result and recolors it.
	 */
	final Model buildTransformed(boolean useRaw, int salt) {
		int shiftScale = client.flowFlag;
		try {
			callCount++;
			int secondaryFrame = this.primaryFrame;
			int tertiaryFrame = animFrame;
			int dummy = -59 % ((salt - -60) / 49);
			int useThird = altFrame;
			if (useRaw) {
				useThird = colorIndex;
				secondaryFrame = primaryFrameUnused;
				tertiaryFrame = altFrame2;
			}
			if (secondaryFrame == -1)
				return null;
			Model primaryModel = Model.load(Skeleton.modelArchive, secondaryFrame, 0);
			// The third frame is read only inside this branch, so it is ignored whenever the
			// second frame is -1, even if the third is set.
			if (tertiaryFrame != -1) {
				Model tertiaryModel = Model.load(Skeleton.modelArchive, tertiaryFrame, 0);
				if (useThird == -1) {
					Model modelPair[] = { primaryModel, tertiaryModel };
					primaryModel = new Model(modelPair, 2);
				} else {
					Model useModel = Model.load(Skeleton.modelArchive, useThird, 0);
					Model useModels[] = { primaryModel, tertiaryModel,
							useModel };
					primaryModel = new Model(useModels, 3);
				}
			}
			// Each offset applies only to its own frame set, matching opcodes 23 and 25, which
			// read a frame and its offset together.
			if (!useRaw && translateX != 0)
				primaryModel.translate(0, translateX, 0);
			if (useRaw && alphaShift != 0)
				primaryModel.translate(0, alphaShift, 0);
			if (extraColors != null) {
				boolean flag;
				int index = 0;
				// Uses the same check-then-replace alternation as toModel, applying the pairs in
				// index order.
				for (flag = shiftScale == 0;;) {
					if (flag) {
						if (index >= extraColors.length)
							break;
						flag = false;
						continue;
					}
					primaryModel.replaceFaceColor(extraColors[index],
							colorTable[index]);
					index++;
					flag = true;
				}
			}
			return primaryModel;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, "sc.P(" + useRaw + ','
					+ salt + ')');
		}
	}

	/**
	 * The stream must end its attributes with opcode 0, since that is the only way the loop exits
	 * while client.flowFlag is zero. decodeOpcode consumes each payload, so the next byte read is
	 * always the next opcode.
	 */
	final void readOpcodes(ByteReader streamChunk, byte dummy) {
		int shiftScale = client.flowFlag;
		try {
			// Any dummy value of 122 or less also sets FlagHolder.priority to -25 through
			// setPriority.
			if (dummy <= 122)
				setPriority(-25, false);
			decodeCount++;
			do {
				int opcode = streamChunk.readUnsignedByte(-1025);
				if (opcode == 0)
					break;
				decodeOpcode(streamChunk, opcode, -18);
			} while (shiftScale == 0);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, "sc.K("
					+ (streamChunk != null ? "{...}" : "null") + ',' + dummy
					+ ')');
		}
	}

	/**
	 * Holds the unsigned byte read by opcode 23, so it ranges from 0 to 255. buildTransformed
	 * applies it as the middle translate argument on the non-raw path.
	 */
	private int translateX = 0;
	static boolean[] flagTable;
	private int primaryFrame;
	static StringNode labelSprite;
	private int secondaryFrame;
	int rotation = -1;
	private int scaleZ;
	private int boneFrame;
	int offsetY = 0;
	int bodyPart = -1;
	static int drawCount;
	static int decodeCount;
	StringNode ownerSprite;
	static int updateCount;
	private int scaleX;
	int heightOffset;

	/**
	 * Finds the group id by name, then the file id inside that group, and loads a BitmapFont
	 * through LabelPool.load. A false flag first clears the statics through releaseStatics.
	 */
	static final BitmapFont combineModels(StringNode groupName, StringNode fileName, Archive archive, boolean flag) {
		try {
			buildCount++;
			if (!flag)
				releaseStatics((byte) 103);
			int group = archive.getGroupId(groupName, (byte) 83);
			return LabelPool.load(33538048, group, archive, archive.getFileId(fileName, false, group));
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "sc.L(" + (groupName != null ? "{...}" : "null") + ',' + (fileName != null ? "{...}" : "null") + ',' + (archive != null ? "{...}" : "null") + ',' + flag + ')');
		}
	}

	/**
	 * Copies origins, colors, heightOffset, textureId, boneFrame, lighting and depth from primary,
	 * but takes hasTransparency, verticesScale and ownerSprite from secondary, and renderMode from
	 * the argument. The color arrays are assigned by reference, so the two definitions then share
	 * them. No frame field other than boneFrame is copied.
	 */
	final void copyFrom(int renderMode, ModelDefinition primary, ModelDefinition secondary) {
		try {
			originY = primary.originY;
			hasTransparency = secondary.hasTransparency;
			verticesScale = secondary.verticesScale;
			colorTable = primary.colorTable;
			heightOffset = primary.heightOffset;
			extraColors = primary.extraColors;
			ownerSprite = secondary.ownerSprite;
			copyCount++;
			textureId = primary.textureId;
			boneFrame = primary.boneFrame;
			originX = primary.originX;
			lightingMode = primary.lightingMode;
			depthOffset = primary.depthOffset;
			this.renderMode = renderMode;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "sc.U(" + renderMode + ',' + (primary != null ? "{...}" : "null") + ',' + (secondary != null ? "{...}" : "null") + ')');
		}
	}

	static Archive modelCache = null;
	int originX;
	int originY;
	static int buildCount;
	static StringNode nameSprite;
	static int copyCount;
	int[] faceIds;

	/**
	 * Nulls the static tables and text nodes. Nothing in the shown code recreates them, so later
	 * reads of these fields see null.
	 */
	public static void releaseStatics(byte b) {
		try {
			flagTable = null;
			cacheTable = null;
			nameSprite = null;
			labelSprite = null;
			if (b != 82)
				combineModels(null, null, null, true);
			backRight2 = null;
			activeLabel = null;
			cachedModel = null;
			colorLabel = null;
			visibilityLabel = null;
		} catch (RuntimeException exception) {
			throw ErrorWrapper.wrapException(exception, "sc.J(" + b + ')');
		}
	}

	/**
	 * Counts the call in drawCount. For arguments above -46 it calls isReady(true, true) and
	 * ignores the result.
	 */
	final void refresh(int dummy) {
		try {
			drawCount++;
			if (dummy <= -46)
				return;
			isReady(true, true);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "sc.T(" + dummy + ')');
		}
	}

	/**
	 * A three-frame counterpart of isValid that matches buildTransformed's frame sets. The result
	 * starts from the salt argument, so passing false yields false unless the primary frame is -1.
	 * Every set frame is checked with isFileReady even after an earlier check fails.
	 */
	final boolean isReady(boolean useRaw, boolean salt) {
		try {
			int primaryFrame = this.primaryFrame;
			readyCount++;
			int secondaryFrame = animFrame;
			int chosenFrame = altFrame;
			if (useRaw) {
				secondaryFrame = altFrame2;
				primaryFrame = primaryFrameUnused;
				chosenFrame = colorIndex;
			}
			if (primaryFrame == -1)
				return true;
			boolean primaryReady = salt;
			if (!Skeleton.modelArchive.isFileReady(primaryFrame, 18345, 0))
				primaryReady = false;
			if (secondaryFrame != -1 && !Skeleton.modelArchive.isFileReady(secondaryFrame, 18345, 0))
				primaryReady = false;
			if (chosenFrame != -1 && !Skeleton.modelArchive.isFileReady(chosenFrame, 18345, 0))
				primaryReady = false;
			return primaryReady;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "sc.H(" + useRaw + ',' + salt + ')');
		}
	}

	// Reads the value of a single definition attribute identified by its opcode.
	private final void decodeOpcode(ByteReader streamChunk, int opcode, int dummy) {
		int shiftScale = client.flowFlag;
		try {
			// The do-while(false) lets each branch break to the shared tail. An opcode not listed
			// here consumes no payload bytes.
			do {
				if (opcode == 1) {
					boneFrame = streamChunk.readUnsignedShortBig((byte)43);
					break;
				}
				if (opcode == 2) {
					ownerSprite = streamChunk.readString(1);
					break;
				}
				if (opcode == 4) {
					heightOffset = streamChunk.readUnsignedShortBig((byte)74);
					break;
				}
				if (opcode == 5) {
					originX = streamChunk.readUnsignedShortBig((byte)-96);
					if (shiftScale != 0)
						ownerSprite = streamChunk.readString(1);
					break;
				}
				if (opcode == 6) {
					lightingMode = streamChunk.readUnsignedShortBig((byte)105);
					break;
				}
				if (opcode == 7) {
					originY = streamChunk.readUnsignedShortBig((byte)-93);
					// Turns the unsigned short into a signed 16-bit value. For example, 65535
					// becomes -1 and 32768 becomes -32768. Opcode 8 converts depthOffset the same
					// way.
					if (originY > 32767)
						originY -= 65536;
					break;
				}
				if (opcode == 8) {
					depthOffset = streamChunk.readUnsignedShortBig((byte)-109);
					if (depthOffset > 32767)
						depthOffset -= 65536;
					break;
				}
				if (opcode == 11) {
					renderMode = 1;
					break;
				}
				if (opcode == 12) {
					verticesScale = streamChunk.readIntMixed(false);
					break;
				}
				if (opcode == 16) {
					hasTransparency = true;
					break;
				}
				if (opcode == 23) {
					primaryFrame = streamChunk.readUnsignedShortBig((byte)94);
					translateX = streamChunk.readUnsignedByte(-1025);
					break;
				}
				if (opcode == 24) {
					animFrame = streamChunk.readUnsignedShortBig((byte)-87);
					break;
				}
				if (opcode == 25) {
					primaryFrameUnused = streamChunk.readUnsignedShortBig((byte)108);
					alphaShift = streamChunk.readUnsignedByte(-1025);
					break;
				}
				if (opcode == 26) {
					altFrame2 = streamChunk.readUnsignedShortBig((byte)66);
					break;
				}
				// Opcodes 30 to 34 map to indexes 0 to 4, which fit the five-slot textureRefs
				// array. Opcodes 35 to 39 map extraSprites the same way.
				if (opcode >= 30 && opcode < 35) {
					textureRefs[opcode - 30] = streamChunk
							.readString(1);
					if (textureRefs[opcode - 30]
							.equalsIgnoreCase(MenuOptions.labelHidden, (byte)-38))
						textureRefs[opcode - 30] = null;
					break;
				}
				if (opcode >= 35 && opcode < 40) {
					extraSprites[opcode - 35] = streamChunk
							.readString(1);
					break;
				}
				if (opcode == 40) {
					// Count is an unsigned byte from 0 to 255, and both arrays get that length, so
					// they stay the same size. Each pair is read as the color to find, then its
					// replacement, in the order replaceFaceColor takes them.
					int count = streamChunk.readUnsignedByte(-1025);
					colorTable = new int[count];
					extraColors = new int[count];
					for (int index = 0; index < count; index++) {
						extraColors[index] = streamChunk
								.readUnsignedShortBig((byte)37);
						colorTable[index] = streamChunk
								.readUnsignedShortBig((byte)46);
					}
					break;
				}
				if (opcode == 78) {
					altFrame = streamChunk.readUnsignedShortBig((byte)-109);
					break;
				}
				if (opcode == 79) {
					colorIndex = streamChunk.readUnsignedShortBig((byte)47);
					break;
				}
				if (opcode == 90) {
					baseFrame = streamChunk.readUnsignedShortBig((byte)62);
					break;
				}
				if (opcode == 91) {
					rawFrame = streamChunk.readUnsignedShortBig((byte)-104);
					break;
				}
				if (opcode == 92) {
					secondaryFrame = streamChunk.readUnsignedShortBig((byte)75);
					break;
				}
				if (opcode == 93) {
					thirdFrame = streamChunk.readUnsignedShortBig((byte)-113);
					break;
				}
				if (opcode == 95) {
					textureId = streamChunk.readUnsignedShortBig((byte)124);
					break;
				}
				if (opcode == 97) {
					rotation = streamChunk.readUnsignedShortBig((byte)113);
					break;
				}
				if (opcode == 98) {
					bodyPart = streamChunk.readUnsignedShortBig((byte)104);
					break;
				}
				if (opcode >= 100 && opcode < 110) {
					// Both arrays are created together, with ten slots, on the first opcode in the
					// range. Opcode 100 plus n fills slot n.
					if (faceIds == null) {
						faceTags = new int[10];
						faceIds = new int[10];
					}
					faceIds[opcode + -100] = streamChunk
							.readUnsignedShortBig((byte)-90);
					faceTags[opcode + -100] = streamChunk
							.readUnsignedShortBig((byte)-91);
					break;
				}
				if (opcode == 110) {
					scaleX = streamChunk.readUnsignedShortBig((byte)50);
					break;
				}
				if (opcode == 111) {
					scaleY = streamChunk.readUnsignedShortBig((byte)127);
					break;
				}
				if (opcode == 112) {
					scaleZ = streamChunk.readUnsignedShortBig((byte)-86);
					break;
				}
				if (opcode == 113) {
					// offsetY is a signed byte. buildAnimated passes it as offsetY plus 64 to
					// applyLighting.
					offsetY = streamChunk.readByte((byte) -108);
					break;
				}
				if (opcode == 114) {
					// The signed byte is multiplied by 5, so a byte of 10 gives 50, and
					// buildAnimated then passes 818 to applyLighting.
					spacing = streamChunk.readByte((byte) -108) * 5;
					break;
				}
				if (opcode == 115)
					extraCount = streamChunk.readUnsignedByte(-1025);
			} while (false);
			// Counts every decoded opcode, including ones that matched no branch.
			pendingCount++;
			int dummyExpr = -8 % ((dummy - 70) / 47);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "sc.R(" + (streamChunk != null ? "{...}" : "null") + ',' + opcode + ',' + dummy + ')');
		}
	}

	/**
	 * If a variant matches, it builds that definition with bodyPart 1, so the target cannot
	 * redirect again, since 1 is not greater than 1. Otherwise it loads the boneFrame model, then
	 * scales and recolors it. On the raw path it also lights the model and caches it under
	 * groupId.
	 */
	final Model buildAnimated(boolean useRaw, int bodyPart, boolean salt) {
		int shiftScale = client.flowFlag;
		try {
			animCount++;
			if (!salt)
				faceTags = null;
			if (faceIds != null && bodyPart > 1) {
				// Uses the last variant whose non-zero threshold does not exceed the requested value.
				int definitionId = -1;
				boolean flag;
				int index;
				for (flag = shiftScale == 0, index = 0;;) {
					if (flag) {
						if (index >= 10) {
							if (definitionId != -1)
								return AnimationSet.get(definitionId, 1).buildAnimated(useRaw, 1, true);
							break;
						}
						flag = false;
						continue;
					}
					// Example: faceTags {5, 10, 0, ...} and faceIds {7, 8, ...}. With bodyPart 12,
					// slot 0 gives 7 and slot 1 gives 8, so 8 wins. With bodyPart 7, only slot 0
					// matches, so 7 wins.
					if (faceTags[index] <= bodyPart && faceTags[index] != 0)
						definitionId = faceIds[index];
					index++;
					flag = true;
				}
			}
			// Only the raw path reads and writes Layer.modelCache, so non-raw builds are loaded
			// fresh on every call.
			if (useRaw) {
				Model cachedModel = (Model) Layer.modelCache
						.findRecord(groupId, (byte) -100);
				if (cachedModel != null)
					return cachedModel;
			}
			Model derivedModel = Model.load(Skeleton.modelArchive, boneFrame, 0);
			if (derivedModel == null)
				return null;
			if (scaleX != 128 || scaleY != 128 || scaleZ != 128)
				derivedModel.scale(scaleX, scaleY, scaleZ);
			if (extraColors != null) {
				boolean flag;
				int index = 0;
				// With client.flowFlag at zero, this alternates a bound check with one
				// replacement, so every pair is applied in index order.
				for (flag = shiftScale == 0;;) {
					if (flag) {
						if (extraColors.length <= index)
							break;
						flag = false;
						continue;
					}
					derivedModel.replaceFaceColor(extraColors[index],
							colorTable[index]);
					index++;
					flag = true;
				}
			}
			if (useRaw) {
				// With default offsetY and spacing, the first two lighting arguments are 64 and
				// 768. The model is marked pickable before it is stored under groupId.
				derivedModel.applyLighting(offsetY + 64, spacing + 768, -50,
						-10, -50, true);
				derivedModel.pickable = true;
				Layer.modelCache.putRecord(50, derivedModel, groupId);
			}
			return derivedModel;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "sc.O(" + useRaw + ',' + bodyPart + ',' + salt + ')');
		}
	}

	/**
	 * Uses the same threshold selection as buildAnimated but returns the matching definition
	 * instead of building a model. It returns this when no slot matches or when frameIndex is 1 or
	 * less.
	 */
	final ModelDefinition withFrame(int frameIndex, byte salt) {
		int shiftScale = client.flowFlag;
		try {
			pickCount++;
			int dummy = 95 % ((salt - -64) / 50);
			if (faceIds != null && frameIndex > 1) {
				int bestFrame = -1;
				boolean flag = shiftScale == 0;
				for (int index = 0;;) {
					if (flag) {
						// ~index equals -index - 1, so this test is index >= 10. For example,
						// index 10 gives -11, which ends the scan after all ten slots.
						if (~index <= -11) {
							if (bestFrame != -1)
								return AnimationSet.get(bestFrame, 1);
							return this;
						}
						flag = false;
						continue;
					}
					if (faceTags[index] <= frameIndex && faceTags[index] != 0)
						bestFrame = faceIds[index];
					index++;
					flag = true;
				}
			}
			return this;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, "sc.I(" + frameIndex + ',' + salt + ')');
		}
	}

	static StringNode backRight2 = TextFactory.create(-62, "backright2");
	int verticesScale;
	private int colorIndex;
	int renderMode;
	private int baseFrame;
	private int altFrame;
	static int resetCount;
	private int alphaShift;
	private int altFrame2;
	static int pathCount;
	static int pendingCount;
	private int primaryFrameUnused;
	/**
	 * The key buildAnimated uses for Layer.modelCache. No opcode shown here sets it.
	 */
	int groupId;
	boolean hasTransparency;
	int textureId;
	/**
	 * Holds the replacement colors from opcode 40, indexed in step with extraColors.
	 */
	private int[] colorTable;
	static int pickCount;
	static int idleCount;
	int depthOffset;
	static int readyCount;
	int lightingMode;
	StringNode[] extraSprites;
	private int rawFrame;
	private int animFrame;
	int spacing;
	static int frameCount;
	private static StringNode visibilityLabel;
	static int skipCount;
	static int animCount;
	static int loadCount;
	static StringNode colorLabel;
	static HuffmanCodec cacheTable;
	static int ticks;
	static StringNode activeLabel;
	/**
	 * Holds the colors to find from opcode 40. When it is null, every build skips recoloring.
	 */
	private int[] extraColors;
	private int thirdFrame;

	static {
		nameSprite = TextFactory.create(110, "Neuer Benutzer");
		flagTable = new boolean[5];
		labelSprite = TextFactory
				.create(
						78,
						"Anmelde)2Zeitlimit -Uberschritten)3");
		visibilityLabel = TextFactory.create(-90, "Prepared visibility map");
		idleCount = 0;
		resetCount = 0;
		// activeLabel refers to the same node as visibilityLabel.
		activeLabel = visibilityLabel;
		colorLabel = TextFactory.create(98, "gelb:");
	}

	/**
	 * A value of -1 in a frame field means the frame is not set, which every readiness and build
	 * method checks. A scale of 128 means no rescaling, and heightOffset starts at 2000.
	 */
	public ModelDefinition() {
		secondaryFrame = -1;
		verticesScale = 1;
		originY = 0;
		colorIndex = -1;
		originX = 0;
		primaryFrameUnused = -1;
		heightOffset = 2000;
		ownerSprite = TextDefaults.ownerLabel;
		altFrame2 = -1;
		lightingMode = 0;
		renderMode = 0;
		hasTransparency = false;
		altFrame = -1;
		alphaShift = 0;
		primaryFrame = -1;
		scaleX = 128;
		rawFrame = -1;
		scaleZ = 128;
		textureRefs = (new StringNode[] { null, null,
				AnimationSet.defaultAction, null, null });
		animFrame = -1;
		extraSprites = (new StringNode[] { null, null, null, null,
				MapFlags.defaultAction });
		baseFrame = -1;
		extraCount = 0;
		thirdFrame = -1;
		textureId = 0;
		spacing = 0;
		depthOffset = 0;
	}
}
