/**
 * Draws, over the 3D view, the public chat over players' heads in its colour and effect, and
 * the received private messages while private chat is split.
 */
final class ChatOverlay {

	/** Colours 0 to 5: yellow, red, green, cyan, purple, white. */
	private static final int[] COLORS = { 0xffff00, 0xff0000, 0x00ff00, 0x00ffff, 0xff00ff, 0xffffff };

	/**
	 * Whether this pass draws actor's overhead text (public chat with a colour or an effect, while
	 * chat effects are on); GameUi draws the rest in yellow.
	 */
	static final boolean drawsText(MapObject actor) {
		// A chatEffects of 1 hides every effect, so GameUi then draws all overhead chat in plain
		// yellow.
		return ChatSettings.chatEffects == 0 && (actor.textColor != 0 || actor.textEffect != 0);
	}

	/**
	 * Draws the overhead chat and effects collected during the scene pass.
	 */
	static final void drawTextEffects(int mode) {
		if (Fonts.bold != null) {
			drawChat(MapRenderer.localEntity);
			// Only the first unusedIndex entries of entityIndices are drawn; later entries are
			// skipped.
			for (int i = 0; i < ObjectDefinition.unusedIndex; i++)
				drawChat(PlayerList.players[SceneList.entityIndices[i]]);
		}
		// Private lines need the primary font and an errorCode below 2.
		if (ChatBox.splitPrivateChat() && ErrorWrapper.errorCode < 2 && Fonts.primary != null)
			drawSplitPrivateChat();
	}

	/**
	 * Received private messages, newest at the bottom (baseline 329 of the view, 13 pixels a
	 * line, at most 5; the lines Setup.prepareMenu gives options).
	 */
	private static void drawSplitPrivateChat() {
		int line = 0;
		// Scans at most 100 slots and stops after 5 drawn lines; slot 0 lands at the bottom.
		for (int i = 0; i < 100 && line < 5; i++) {
			int type = BufferAllocator.messageTypes[i];
			StringNode text = BufferAllocator.messageTexts[i];
			// Only types 3 and 7 are drawn; any other slot uses no line.
			if (text == null || type != 3 && type != 7)
				continue;
			int baseline = 329 - line++ * 13;
			StringNode head = Cache.concat(new StringNode[] { ChatBox.fromText, BufferAllocator.messageNames[i], IsaacRandom.separatorText }, true);
			Fonts.primary.drawText(head, 4, baseline, 0x00ffff, true);
			Fonts.primary.drawText(text, 4 + Fonts.primary.measureText(head), baseline, 0xffff00, true);
		}
	}

	/** Draws actor's public chat over its head when this pass draws it (drawsText). */
	private static void drawChat(MapObject actor) {
		// textCycle is the tick the text expires; once GameState.cycle reaches it, nothing is
		// drawn.
		if (actor == null || actor.overheadText == null || actor.textCycle <= GameState.cycle || !drawsText(actor))
			return;
		// Nothing is drawn when the point 15 above extentUp does not project onto the screen.
		if (!GameUi.project(actor, actor.extentUp + 15))
			return;
		StringNode text = actor.overheadText;
		BitmapFont font = Fonts.bold;
		int width = font.measureText(text);
		int x = actor.screenX - width / 2;
		int y = actor.screenY - 12;
		int color = color(actor.textColor, GameState.cycle);
		// Ticks left of the 150 the text is shown.
		int left = actor.textCycle - GameState.cycle;
		switch (actor.textEffect) {
		case 4:
			// scroll: the text moves from the right edge of a 100 pixel box to past its left
			Raster2.setClip(actor.screenX - 50, 0, actor.screenX + 50, 334);
			// The text starts at screenX+50 when left is 150 and ends at screenX-50-width when
			// left is 0; a width of 60 moves from screenX+50 to screenX-110.
			font.drawText(text, actor.screenX + 50 - (150 - left) * (width + 100) / 150, y, color, true);
			Raster2.resetClip();
			return;
		case 5:
			// slide: the text drops in from 16 pixels above and leaves the same way
			int drop = Math.min(150 - left, Math.min(left, 16));
			Raster2.setClip(0, y - font.lineHeight - 1, 512, y + 5);
			font.drawText(text, x, y - 16 + drop, color, true);
			Raster2.resetClip();
			return;
		case 0:
			font.drawText(text, x, y, color, true);
			return;
		}
		// Effects 1 to 3, and any other unknown code, are drawn one letter at a time; unknown
		// codes get no offset.
		for (int i = 0; i < text.length(-123); i++) {
			StringNode glyph = text.copyRange(i + 1, (byte) 116, i);
			int dx = 0;
			int dy = 0;
			if (actor.textEffect == 1) {
				// wave: each letter rises and falls a little after the one before
				dy = (int) (Math.sin(i / 2.0 + GameState.cycle / 5.0) * 2);
			} else if (actor.textEffect == 2) {
				// wave2: the same wave, swinging sideways too
				dx = (int) (Math.sin(i / 5.0 + GameState.cycle / 5.0) * 5);
				dy = (int) (Math.sin(i / 3.0 + GameState.cycle / 5.0) * 5);
			} else if (actor.textEffect == 3) {
				// shake: the letters jump in the first ticks, then settle
				int strength = Math.max(0, left - 130);
				// Only the first 20 ticks shake: at left 150 strength is 20, about 5 pixels of
				// swing, falling to 0 by tick 20.
				dy = (int) (Math.sin(i / 1.5 + GameState.cycle) * strength / 4);
			}
			font.drawText(glyph, x + dx, y + dy, color, true);
			x += font.measureText(glyph);
		}
	}

	/**
	 * The colour of chat colour code at tick cycle: 0 to 5 fixed; 6 to 8 flash between two
	 * colours; 9 to 11 glow through three.
	 */
	static final int color(int code, int cycle) {
		if (code >= 0 && code < COLORS.length)
			return COLORS[code];
		switch (code) {
		case 6:
			// Each colour shows for 10 ticks, a full flash every 20.
			return cycle % 20 < 10 ? 0xff0000 : 0xffff00;
		case 7:
			return cycle % 20 < 10 ? 0x0000ff : 0x00ffff;
		case 8:
			return cycle % 20 < 10 ? 0x00b000 : 0x80ff80;
		case 9:
			return blend(cycle, 0xff0000, 0x00ff00, 0x0000ff);
		case 10:
			return blend(cycle, 0xff0000, 0xff00ff, 0x0000ff);
		case 11:
			return blend(cycle, 0xffffff, 0x00ff00, 0x00ffff);
		default:
			// Negative codes and codes above 11 fall back to yellow.
			return COLORS[0];
		}
	}

	/** A colour that moves from a to b to c and back to a every 150 ticks. */
	private static int blend(int cycle, int a, int b, int c) {
		int step = cycle % 150;
		int from = step < 50 ? a : step < 100 ? b : c;
		int to = step < 50 ? b : step < 100 ? c : a;
		int t = step % 50;
		int color = 0;
		for (int shift = 0; shift <= 16; shift += 8) {
			int start = from >> shift & 0xff;
			int end = to >> shift & 0xff;
			// Each channel moves linearly; at step 25 from red to green it is 255-127=128 red and
			// 127 green, 0x807f00.
			color |= start + (end - start) * t / 50 << shift;
		}
		return color;
	}
}
