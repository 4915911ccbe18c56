/**
 * A player in the scene (name, team), and statics of the ignore list, the minimap and the
 * game frame.
 */
final class Locations extends MapObject {

	/**
	 * The player's name, null until its appearance has been read.
	 */
	StringNode displayName;

	/**
	 * The player's body parts, colours and gender; null until the appearance has been read.
	 */
	ModelSource appearance;

	/**
	 * The player's combat level.
	 */
	int combatLevel;

	/**
	 * Team number (0 for none); players of the local player's team show as team dots.
	 */
	int team;

	/**
	 * The head icon drawn over the player (-1 none).
	 */
	int headIcon = -1;

	/**
	 * A loc the player has taken on (zone packet 25): its model, drawn with the player's from
	 * cycle locStart to locEnd; where it stands (fine x, y and ground height); the tiles it covers,
	 * which the player spans meanwhile.
	 */
	Model locModel;
	int locStart;
	int locEnd;
	int locX;
	int locY;
	int locHeight;
	int locMinX;
	int locMinY;
	int locMaxX;
	int locMaxY;

	/**
	 * Number of names on the ignore list (ActorManager.ignoreList).
	 */
	static int ignoreCount;

	static int examineCount;
	static int useCount;

	/**
	 * The minimap image of the loaded area, 512x512, drawn rotated under the minimap frame.
	 */
	static Sprite minimapImage = new Sprite(512, 512);

	/**
	 * The second redstone tab-highlight image, mirrored and flipped.
	 */
	static IndexedSprite rotatedCopy;

	/**
	 * Wall orientation bit for each rotation.
	 */
	static int[] tileOffsets = {1, 2, 4, 8};

	/**
	 * End of a chat message that is a trade request.
	 */
	static StringNode tradeSuffix = TextFactory.create(0, ":tradereq:");

	/**
	 * True once the player's appearance (which carries its name) has been read, so it can be
	 * drawn.
	 */
	final boolean isActive(byte check) {
		return displayName != null;
	}

	/**
	 * Reads the player's appearance block: gender, head icons, body parts or NPC transform,
	 * colours, animations, name and combat level.
	 */
	final void applyDefinition(ByteReader appearance, boolean check) {
		// Layout: u8 gender (1 female), s8 head icon (-1 none), per worn slot u8 0 (empty) or
		// u16 part (256 + kit, 512 + item), 5 x u8 colour, 7 x u16 animation (stand, turn on
		// the spot, walk, turn about, walk right, walk left, run; 65535 none), the name (a
		// 0-ended string) and u8 combat level.
		appearance.position = 0;
		// The appearance is built in a fresh source and stored only at the end, so getModel never
		// sees a half-read one.
		ModelSource source = new ModelSource();
		source.alternate = appearance.readUnsignedByte(-1025) == 1;
		headIcon = appearance.readByte((byte) -108);
		for (int slot = 0; slot < 12; slot++) {
			int high = appearance.readUnsignedByte(-1025);
			// A 0 byte marks an empty slot in a single byte; any other byte is the high half of a
			// 16-bit part. For example, bytes 1 and 5 give 261, which is kit 5.
			source.parts[slot] = high == 0 ? 0 : high << 8 | appearance.readUnsignedByte(-1025);
		}
		for (int i = 0; i < 5; i++)
			source.colours[i] = appearance.readUnsignedByte(-1025);
		int[] anims = new int[7];
		for (int i = 0; i < 7; i++) {
			anims[i] = appearance.readUnsignedShortBig((byte) -96);
			if (anims[i] == 65535)
				anims[i] = -1;
		}
		animId = anims[0];
		idleAnim = anims[1];
		walkingAnim = anims[2];
		turnAroundAnim = anims[3];
		walkRightAnim = anims[4];
		walkLeftAnim = anims[5];
		runAnim = anims[6];
		displayName = appearance.readString(1);
		combatLevel = appearance.readUnsignedByte(-1025);
		this.appearance = source;
	}

	/**
	 * The body model posed by the movement and action animations, with the spot animation
	 * added; null while it cannot be built.
	 */
	@Override
	final Model getModel(int check) {
		if (appearance == null)
			return null;
		// The action animation poses the body only once its delay has run out.
		Animation action = animation != -1 && animationDelay == 0 ? AnimationLoader.loadAnimation(5, animation) : null;
		// The movement animation is left out when it is the standing one and an action plays, so
		// that the action alone poses the body.
		Animation movement = activeAnim != -1 && (activeAnim != animId || action == null) ? AnimationLoader.loadAnimation(5, activeAnim) : null;
		Model model = appearance.getBody(movement, frame, action, movementFrame);
		if (model == null)
			return null;
		// The loc that was taken on is dropped once its end cycle is reached.
		if (locModel != null && GameState.cycle >= locEnd)
			locModel = null;
		// Bounds are taken before the spot animation is merged, so extentUp is the body's height
		// only.
		model.computeBounds();
		extentUp = model.extentUp;
		if (spotAnimation != -1 && spotAnimationFrame != -1) {
			Model spot = SpotAnimations.get(13, spotAnimation).getModel(0, spotAnimationFrame);
			if (spot != null) {
				spot.translate(0, -spotAnimationHeight, 0);
				model = new Model(new Model[] { model, spot }, 2, true);
			}
		}
		return model;
	}

	/**
	 * Draws the player's model, then the loc it has taken on at the loc's own place and facing: a
	 * model of its own, since one merged with a loc some tiles away would span more depth buckets
	 * than Model draws (renderFaces skips it).
	 */
	@Override
	void animateAll(int rotation, int pitchSine, int pitchCosine, int yawSine, int yawCosine, int offsetX, int offsetY, int offsetZ, int uid) {
		super.animateAll(rotation, pitchSine, pitchCosine, yawSine, yawCosine, offsetX, offsetY, offsetZ, uid);
		// The loc is drawn only from its start cycle on. The offsets move it from the player's
		// fine position to its own, and its height from the ground under the player to its own.
		if (locModel != null && GameState.cycle >= locStart)
			locModel.animateAll(0, pitchSine, pitchCosine, yawSine, yawCosine, offsetX + locX - fineX,
					offsetY + locHeight - Interpolator.getTileHeight(Camera.plane, fineX, fineY, (byte) -59), offsetZ + locY - fineY, uid);
	}

	/**
	 * The player's chat-head model, null while it cannot be built yet.
	 */
	final Model getHeadModel(int check) {
		if (appearance == null)
			return null;
		return appearance.getModel(-31437);
	}

	/**
	 * Opens the right-click menu at the mouse, sized to its widest entry.
	 */
	static final void showMenu(byte check) {
		int width = Fonts.bold.measureText(FileCache.optionLabel);
		for (int i = 0; i < Drawing.menuSize; i++)
			width = Math.max(width, Fonts.bold.measureText(Lookup.menuTexts[i]));
		width += 8;
		// Each option adds 15 pixels, plus 21 more, so 4 options give a height of 81.
		int height = 15 * Drawing.menuSize + 21;
		int x = ClientUtil.clickX;
		int y = EntityRegistry.clickY;
		// Area 0 is the game view (from 4, 4), 1 the tab area (from 553, 205), 2 the chat area
		// (from 17, 357); a full-screen interface (area 3) uses the whole canvas.
		int area;
		int left;
		int top;
		int areaWidth;
		int areaHeight;
		// An open full-screen interface takes the whole 765x503 canvas, wherever the click was.
		if (NpcDefinition.lastSelected != -1) {
			area = 3; left = 0; top = 0; areaWidth = 765; areaHeight = 503;
		} else if (x > 4 && y > 4 && x < 516 && y < 338) {
			area = 0; left = 4; top = 4; areaWidth = 512; areaHeight = 334;
		} else if (x > 553 && y > 205 && x < 743 && y < 466) {
			area = 1; left = 553; top = 205; areaWidth = 190; areaHeight = 261;
		} else if (x > 17 && y > 357 && x < 496 && y < 453) {
			area = 2; left = 17; top = 357; areaWidth = 479; areaHeight = 96;
		} else
			return;
		// Centres the menu on the click and keeps it inside the area. For example, a click at x
		// 100 in the game view with width 80 gives 100 - 4 - 40 = 56.
		int menuX = Math.max(0, Math.min(x - left - width / 2, areaWidth - width));
		// The top edge is at the click, pulled up so the menu does not run past the area's bottom.
		int menuY = Math.max(0, Math.min(y - top, areaHeight - height));
		MenuState.open = true;
		MenuContext.menuArea = area;
		TextureLoader.menuX = menuX;
		PendingQueue.menuY = menuY;
		TitleScreen.menuWidth = width;
		MenuArea.menuHeight = height + 1;
	}

	/**
	 * Sets varbit id to value (script op 27): value, masked to the varbit's width, replaces the
	 * varbit's bits of its varp in Ticker.clientVarps.
	 */
	static final void setValue(int id, int value, boolean check) {
		Display.readSetting(0, id);
		TitleScreen type = (TitleScreen) Display.varbits.findRecord(id, (byte) -122);
		int varp = type.sizeHint;
		int low = type.offsetX;
		int high = type.offsetY;
		// The varbit is high - low + 1 bits wide. A shift by 32 would wrap, so a full-width varbit
		// uses mask -1. For example, low 4 and high 6 give mask 7, which covers the bits at 0x70.
		int mask = high - low >= 31 ? -1 : (1 << (high - low + 1)) - 1;
		// Only the varbit's bits change; bits of value beyond its width are dropped.
		Ticker.clientVarps[varp] = Ticker.clientVarps[varp] & ~(mask << low) | (value & mask) << low;
	}

	/**
	 * Loads the sprite in group groupName, file fileName, as a full-colour Sprite; null while the
	 * file is not available.
	 */
	static final Sprite loadSprite(Archive archive, StringNode groupName, boolean check, StringNode fileName) {
		int group = archive.getGroupId(groupName, (byte) 83);
		int file = archive.getFileId(fileName, false, group);
		return ClientStateHandler.tryOpenWindow(group, file, 0, archive);
	}
}
