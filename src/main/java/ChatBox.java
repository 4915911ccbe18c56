import java.awt.Graphics;

/**
 * The chat area (479 x 96 at 17, 357 of the canvas): the message history that the chat modes
 * let through, newest at the bottom, over the typing line; or the open prompt, or the interface
 * open in the chat area; its menu; and the public chat block of the player update.
 */
final class ChatBox {
	/** History lines shown above the typing line, and their spacing. */
	static final int LINES = 5;
	static final int LINE_HEIGHT = 14;
	/** Baselines of the lowest history line and of the typing line. */
	static final int LAST_BASELINE = 70;
	static final int INPUT_BASELINE = 90;

	static StringNode fromText = TextFactory.create(0, "From ");
	static StringNode toText = TextFactory.create(0, "To ");
	static StringNode cursorText = TextFactory.create(0, "*");
	static StringNode amountPrompt = TextFactory.create(0, "Enter amount:");

	/**
	 * Opens the prompt of the chat area for a friend or ignore list action (TextEncoder.animState:
	 * 1 add friend, 2 remove friend, 4 add ignore, 5 remove ignore): the typed name goes to
	 * ClientStateHandler.processInput, which runs the action on Enter.
	 */
	static final void openPrompt(int action) {
		TextEncoder.animState = action;
		// Actions 1 and 4 add a name and get the add prompt. The others get the delete prompt.
		MapObject.promptText = action == 1 || action == 4 ? StringNode.addNamePrompt : FileCache.deletePromptLabel;
		TextInputs.chatText = BaseSprite.emptyText;
		InputFlags.dirty = true;
		ModelDefinition.idleCount = 0;
		InputState.redrawChat = true;
	}

	/**
	 * The public chat block of a player (update mask 0x100): u8 colour, u8 effect, u8 rights,
	 * then the Huffman-coded text (FileCache.readFileBuffer). Shown over the player's head and,
	 * unless an ordinary player on the ignore list wrote it, as a chat line.
	 */
	static final void readPublicChat(Locations player) {
		ByteReader in = Buffer.incoming;
		int color = in.readUnsignedByte(-1025);
		int effect = in.readUnsignedByte(-1025);
		int rights = in.readUnsignedByte(-1025);
		StringNode text = FileCache.readFileBuffer(in, (byte) -127, 80).capitalize((byte) -85);
		// All fields are read before this return, so the packet stays aligned when the player or
		// the name is missing.
		if (player == null || player.displayName == null)
			return;
		long key = player.displayName.parseBase37((byte) 53);
		// Senders with rights 2 or more skip the ignore check.
		for (int i = 0; rights < 2 && i < Locations.ignoreCount; i++)
			if (ActorManager.ignoreList[i] == key)
				return;
		player.overheadText = text;
		player.textColor = color;
		player.textEffect = effect;
		// The text stays over the head for 150 cycles.
		player.textCycle = GameState.cycle + 150;
		StringNode name = player.displayName;
		if (rights == 1)
			name = Cache.concat(new StringNode[] { SceneRenderer.tagSprite, name }, true);
		else if (rights >= 2)
			name = Cache.concat(new StringNode[] { RankIcons.adminPrefix, name }, true);
		// Type 2 puts the line in the history as public chat.
		BufferAllocator.addMessage(2, name, (byte) 0, text);
	}

	/** The name without the rank icon tag in front of it. */
	static final StringNode plainName(StringNode name) {
		if (name == null || name.length(-123) == 0)
			return name;
		// A '<' tag ends at the first '>' and an '@' tag is 5 bytes. With no '>', indexOf gives
		// -1, so end is 0 and the name is kept whole.
		int end = name.bytes[0] == '<' ? name.indexOf(-34, closeTag) + 1 : name.bytes[0] == '@' ? 5 : 0;
		return end > 0 && end <= name.length(-123) ? name.substringFrom(end, -123) : name;
	}

	private static StringNode closeTag = TextFactory.create(0, ">");

	/** Whether name is the local player's (their own chat shows in every public mode). */
	static final boolean isLocal(StringNode name) {
		Locations local = MapRenderer.localEntity;
		return local != null && local.displayName != null
				&& local.displayName.parseBase37((byte) 53) == plainName(name).parseBase37((byte) 53);
	}

	static final boolean isFriend(StringNode name) {
		long key = plainName(name).parseBase37((byte) 53);
		// Only the first NpcDefinition.lastAnim entries of the friend list are searched.
		for (int i = 0; i < NpcDefinition.lastAnim; i++)
			if (UiStyle.friendNames[i] == key)
				return true;
		return false;
	}

	/**
	 * Whether line i of the history shows in the chat box under the chat modes (public
	 * DrawState.drawState, private ErrorWrapper.errorCode, trade Mode.modeValue: 0 on, 1
	 * friends, 2 off, 3 hidden); received private messages leave it while private chat is split
	 * (ChatOverlay draws them over the game view).
	 */
	static final boolean shows(int i) {
		StringNode text = BufferAllocator.messageTexts[i];
		if (text == null)
			return false;
		StringNode name = BufferAllocator.messageNames[i];
		switch (BufferAllocator.messageTypes[i]) {
		case 1:
		case 2:
			// The player's own public chat shows in every mode, even off and hide.
			return DrawState.drawState == 0 || DrawState.drawState == 1 && isFriend(name) || isLocal(name);
		case 3:
		case 7:
			// Received messages leave the box while private chat is split.
			return !splitPrivateChat() && (ErrorWrapper.errorCode == 0 || ErrorWrapper.errorCode == 1 && isFriend(name));
		case 5:
		case 6:
			// Status lines and sent messages show only while private chat is on or set to friends.
			return !splitPrivateChat() && ErrorWrapper.errorCode < 2;
		case 4:
		case 8:
			return Mode.modeValue == 0 || Mode.modeValue == 1 && isFriend(name);
		default:
			// Game messages and any other type always show.
			return true;
		}
	}

	/** True while received private messages are drawn over the game view (chat setting 8). */
	static final boolean splitPrivateChat() {
		return Cache.chatSetting == 1;
	}

	/** History index of each shown line, from the bottom one up; -1 past the last. */
	private static int[] shownLines() {
		int[] lines = new int[LINES];
		int line = 0;
		// The newest shown lines fill from the bottom. Shown lines past the fifth are not drawn.
		for (int i = 0; i < 100 && line < LINES; i++)
			if (shows(i))
				lines[line++] = i;
		while (line < LINES)
			lines[line++] = -1;
		return lines;
	}

	/**
	 * Draws the chat area into its view and puts it on the canvas; the game view is the drawing
	 * target again after.
	 */
	static final void draw() {
		if (ChatViews.chatAreaView == null || Fonts.primary == null)
			return;
		// Everything below draws into the chat view until the game view is made the target again.
		ChatViews.chatAreaView.makeTarget(55);
		if (ScreenState.chatBackImage != null)
			ScreenState.chatBackImage.drawClipped(0, 0);
		BitmapFont font = Fonts.primary;
		// An open prompt takes the whole box: its question, then what is typed.
		if (InputFlags.dirty) {
			font.drawCentered(MapObject.promptText, 239, 40, 0);
			font.drawCentered(Cache.concat(new StringNode[] { TextInputs.chatText, cursorText }, true), 239, 60, 0x000080);
		} else if (ModelDefinition.idleCount == 1 || ModelDefinition.idleCount == 2) {
			font.drawCentered(ModelDefinition.idleCount == 1 ? amountPrompt : TextStrings.gameLabel, 239, 40, 0);
			font.drawCentered(Cache.concat(new StringNode[] { TextInputs.inputText, cursorText }, true), 239, 60, 0x000080);
		} else if (InputBuffer.dialogInterfaceId != -1 || MapState.fullscreenInterfaceId != -1) {
			// An interface open in the chat area takes the box instead of the history.
			int id = InputBuffer.dialogInterfaceId != -1 ? InputBuffer.dialogInterfaceId : MapState.fullscreenInterfaceId;
			ObjectDefinition.placeObject(0, 479, 0, 56, 96, id, ChatHover.lastId);
		} else {
			int[] lines = shownLines();
			for (int line = 0; line < LINES; line++)
				if (lines[line] != -1)
					drawLine(font, lines[line], 4, LAST_BASELINE - line * LINE_HEIGHT);
			Raster2.fillRect(0, INPUT_BASELINE - 13, 479, 1, 0);
			StringNode name = MapRenderer.localEntity != null && MapRenderer.localEntity.displayName != null
					? MapRenderer.localEntity.displayName : client.usernameInput;
			StringNode head = Cache.concat(new StringNode[] { name, IsaacRandom.separatorText }, true);
			font.drawText(head, 4, INPUT_BASELINE, 0, false);
			font.drawText(Cache.concat(new StringNode[] { TextInputs.commandText, cursorText }, true),
					6 + font.measureText(head), INPUT_BASELINE, 0x0000ff, false);
		}
		if (MenuState.open && MenuContext.menuArea == 2)
			FrameDrawer.drawFrame((byte) 123);
		try {
			Graphics graphics = PendingQueue.gameCanvas.getGraphics();
			ChatViews.chatAreaView.paintBuffer(357, 17, (byte) -12, graphics);
		} catch (Exception ex) {
			PendingQueue.gameCanvas.repaint();
		}
		// drawModes makes its own view the target, so the game view is made the target again only
		// after it.
		drawModes();
		if (MenuArea.gameView != null)
			MenuArea.gameView.makeTarget(55);
	}

	/** The chat mode buttons: their titles, each mode's name and colour, and their width. */
	static StringNode[] modeTitles = { TextFactory.create(0, "Public chat"), FileCache.chatLabel, TextFactory.create(0, "Requests") };
	static StringNode[] modeNames = { TextFactory.create(0, "On"), TextFactory.create(0, "Friends"),
			TextFactory.create(0, "Off"), TextFactory.create(0, "Hide") };
	static final int[] MODE_COLORS = { 0x00ff00, 0xffff00, 0xff0000, 0x00ffff };
	static final int MODE_WIDTH = 124;

	/** The three chat modes in button order: public, private, trade. */
	static final int[] modes() {
		return new int[] { DrawState.drawState, ErrorWrapper.errorCode, Mode.modeValue };
	}

	/**
	 * Draws the chat mode buttons under the chat box (TextFactory.stripView, 496 x 50 at 0, 453):
	 * each its title over its mode.
	 */
	static final void drawModes() {
		if (TextFactory.stripView == null)
			return;
		TextFactory.stripView.makeTarget(55);
		Raster2.fillRect(0, 0, 496, 50, 0x3e3529);
		int[] modes = modes();
		for (int b = 0; b < 3; b++) {
			// Example: button 1 is centred at 124 + 62 = 186.
			int centre = b * MODE_WIDTH + MODE_WIDTH / 2;
			Raster2.drawRect(b * MODE_WIDTH + 4, 6, MODE_WIDTH - 8, 38, 0x5d5447);
			Fonts.primary.drawCentered(modeTitles[b], centre, 22, 0xffffff, true);
			// & 3 keeps the index inside the four names and colours.
			int mode = modes[b] & 3;
			Fonts.primary.drawCentered(modeNames[mode], centre, 37, MODE_COLORS[mode], true);
		}
		try {
			Graphics graphics = PendingQueue.gameCanvas.getGraphics();
			TextFactory.stripView.paintBuffer(453, 0, (byte) -12, graphics);
		} catch (Exception ex) {
			PendingQueue.gameCanvas.repaint();
		}
	}

	/**
	 * A left click on a chat mode button moves that mode on (public: on, friends, off, hide;
	 * private and trade: on, friends, off) and tells the server the three modes (93).
	 */
	static final void clickModes() {
		int y = EntityRegistry.clickY - 453;
		int b = ClientUtil.clickX / MODE_WIDTH;
		// Only clickMode 1 (a left click) inside the 50-pixel strip counts. An x past the third
		// button gives b above 2.
		if (GameState.clickMode != 1 || y < 0 || y >= 50 || b > 2)
			return;
		if (b == 0)
			DrawState.drawState = (DrawState.drawState + 1) % 4;
		else if (b == 1)
			ErrorWrapper.errorCode = (ErrorWrapper.errorCode + 1) % 3;
		else
			Mode.modeValue = (Mode.modeValue + 1) % 3;
		Mode.enabled = true;
		Updates.updateCount++;
		InputState.redrawChat = true;
		// Packet 93 carries the three modes as one byte each, in the order public, private, trade.
		MinimapState.outPacket.writeOpcode(93, 0);
		MinimapState.outPacket.writeByte(-2, DrawState.drawState);
		MinimapState.outPacket.writeByte(-2, ErrorWrapper.errorCode);
		MinimapState.outPacket.writeByte(-2, Mode.modeValue);
	}

	/**
	 * Draws history line i at (x, baseline): a game message in black; public chat as the name
	 * then the text in blue; private messages "From name: " or "To name: " then the text, and
	 * the friend status lines, in dark red; trade and duel requests in purple.
	 */
	static final void drawLine(BitmapFont font, int i, int x, int baseline) {
		StringNode name = BufferAllocator.messageNames[i];
		StringNode text = BufferAllocator.messageTexts[i];
		StringNode head;
		int color;
		switch (BufferAllocator.messageTypes[i]) {
		case 1:
		case 2:
			head = Cache.concat(new StringNode[] { name, IsaacRandom.separatorText }, true);
			color = 0x0000ff;
			break;
		case 3:
		case 7:
			head = Cache.concat(new StringNode[] { fromText, name, IsaacRandom.separatorText }, true);
			color = 0x800000;
			break;
		case 6:
			head = Cache.concat(new StringNode[] { toText, name, IsaacRandom.separatorText }, true);
			color = 0x800000;
			break;
		case 4:
		case 8:
			head = Cache.concat(new StringNode[] { name, AudioResampler.spaceLabel }, true);
			color = 0x800080;
			break;
		case 5:
			head = null;
			color = 0x800000;
			break;
		default:
			head = null;
			color = 0;
		}
		if (head != null) {
			// The head is drawn in black and the text after it in the line's colour.
			font.drawText(head, x, baseline, 0, false);
			x += font.measureText(head);
		}
		font.drawText(text, x, baseline, color, false);
	}

	static StringNode acceptDuelText = TextFactory.create(0, "Accept challenge");

	/**
	 * Adds the menu entries for the chat line under the mouse (y and x relative to the chat area):
	 * the name options of the player who wrote it, or the accepting of a trade or duel request.
	 */
	static final void buildMenu(int y, boolean check, int x) {
		// No menu entries while a prompt or amount entry is open, or outside the 479-pixel width.
		if (InputFlags.dirty || ModelDefinition.idleCount != 0 || x < 0 || x >= 479)
			return;
		int[] lines = shownLines();
		for (int line = 0; line < LINES; line++) {
			int i = lines[line];
			int baseline = LAST_BASELINE - line * LINE_HEIGHT;
			// Example: the line at baseline 70 takes clicks at y 61 to 73.
			if (i == -1 || y <= baseline - 10 || y > baseline + 3)
				continue;
			int type = BufferAllocator.messageTypes[i];
			if (type != 1 && type != 2 && type != 3 && type != 7 && type != 4 && type != 8)
				continue;
			// The menu target holds the name without its rank tag.
			StringNode target = Cache.concat(new StringNode[] { Hud.messagePrefix, plainName(BufferAllocator.messageNames[i]) }, true);
			// A trade (4) or duel (8) request: accepting it finds the player by name (57, 50).
			if (type == 4 || type == 8) {
				// A trade request accepts with opcode 57, a duel with 50.
				Drawing.drawMenuEntry(0, 0, target, type == 4 ? HuffmanCodec.defaultLabel : acceptDuelText, 0, type == 4 ? 57 : 50, -30801);
				continue;
			}
			// Chat and private lines get the add ignore entry (37) and the
			// TitleScreen.selectedText entry (32).
			Drawing.drawMenuEntry(0, 0, target, Setup.addIgnoreText, 0, 37, -30801);
			Drawing.drawMenuEntry(0, 0, target, TitleScreen.selectedText, 0, 32, -30801);
		}
	}
}
