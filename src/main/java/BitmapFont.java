/**
 * A bitmap font built from a sprite group of 256 palette-indexed glyphs, one per byte value.
 * Glyph c is widths[c] by heights[c] pixels drawn offsetsY[c] below the top of the line and
 * advances the pen by widths[c]; a pixel of index 0 is empty. The baseline is the bottom of 'A'.
 * Text is drawn into Raster2 in one colour, with an optional black shadow one pixel down and
 * right; y is the baseline. A colour tag such as "@yel@" in the text sets the colour of what
 * follows and is not drawn; "@cr1@" and "<img=1>" (icons this font has none of) are skipped.
 */
final class BitmapFont extends Buffer {
	private final int[] offsetsY;
	private final int[] widths;
	private final int[] heights;
	private final byte[][] pixels;
	/**
	 * Height of a line: from its top to the baseline.
	 */
	int lineHeight;

	BitmapFont(int[] offsetsY, int[] widths, int[] heights, int[] palette, byte[][] pixels) {
		this.offsetsY = offsetsY;
		this.widths = widths;
		this.heights = heights;
		this.pixels = pixels;
		// A font without an 'A' glyph takes the lowest bottom of any glyph as its baseline
		// instead.
		if ('A' < heights.length && heights['A'] > 0)
			lineHeight = offsetsY['A'] + heights['A'];
		else
			for (int c = 0; c < heights.length; c++)
				lineHeight = Math.max(lineHeight, offsetsY[c] + heights[c]);
	}

	/**
	 * Horizontal step after byte c.
	 */
	private int advance(int c) {
		// Bytes past the width table advance by 0.
		return c < widths.length ? widths[c] : 0;
	}

	/**
	 * Length of the tag at text[i] (a colour or icon tag), 0 when none starts there.
	 */
	private static int tagLength(StringNode text, int i, int end) {
		byte[] b = text.bytes;
		// A colour tag is exactly five bytes with '@' at both ends. It must fit before end, so a
		// tag cut by the range is drawn as text.
		if (b[i] == '@' && i + 4 < end && b[i + 4] == '@')
			return 5;
		// An icon tag runs to the first '>'. With no '>' before end it is not a tag.
		if (b[i] == '<' && i + 4 < end && b[i + 1] == 'i' && b[i + 2] == 'm' && b[i + 3] == 'g' && b[i + 4] == '=')
			for (int j = i + 5; j < end; j++)
				if (b[j] == '>')
					return j - i + 1;
		return 0;
	}

	/**
	 * The colour of the 5-byte colour tag at text[i], -1 for other tags.
	 */
	private static int tagColor(StringNode text, int i) {
		if (text.bytes[i] != '@')
			return -1;
		// An unknown name still counts as a tag but leaves the colour as it was.
		switch (new String(text.bytes, i + 1, 3, java.nio.charset.StandardCharsets.ISO_8859_1)) {
		case "red": return 0xff0000;
		case "gre": return 0x00ff00;
		case "blu": return 0x0000ff;
		case "yel": return 0xffff00;
		case "cya": return 0x00ffff;
		case "mag": return 0xff00ff;
		case "whi": return 0xffffff;
		case "bla": return 0;
		case "lre": return 0xff9040;
		case "dre": return 0x800000;
		case "dbl": return 0x000080;
		case "or1": return 0xffb000;
		case "or2": return 0xff7000;
		case "or3": return 0xff3000;
		case "gr1": return 0xc0ff00;
		case "gr2": return 0x80ff00;
		case "gr3": return 0x40ff00;
		default: return -1;
		}
	}

	/**
	 * Width in pixels of text[from, to), tags left out.
	 */
	private int measure(StringNode text, int from, int to) {
		int width = 0;
		for (int i = from; i < to; i++) {
			int tag = tagLength(text, i, to);
			if (tag > 0)
				i += tag - 1;
			else
				width += advance(text.bytes[i] & 0xff);
		}
		return width;
	}

	/**
	 * Width of text in pixels.
	 */
	final int measureText(StringNode text) {
		return measure(text, 0, text.length);
	}

	final void drawText(StringNode text, int x, int y, int color, boolean shadow) {
		if (text != null)
			drawLine(text, 0, text.length, x, y, color, shadow);
	}

	final void drawCentered(StringNode text, int x, int y, int color, boolean shadow) {
		if (text != null)
			drawText(text, x - measureText(text) / 2, y, color, shadow);
	}

	final void drawCentered(StringNode text, int x, int y, int color) {
		drawCentered(text, x, y, color, false);
	}

	final void drawRightAligned(StringNode text, int x, int y, int color, boolean shadow) {
		if (text != null)
			drawText(text, x - measureText(text), y, color, shadow);
	}

	/**
	 * Draws text word-wrapped in the box x, y, width, height. hAlign: 0 left, 1 centre, 2 right;
	 * vAlign: 0 top, 1 middle, 2 bottom; lineSpacing 0 means lineHeight.
	 */
	final void drawTextInBox(StringNode text, int x, int y, int width, int height, int color, boolean shadow,
			int hAlign, int vAlign, int lineSpacing) {
		if (text == null)
			return;
		if (lineSpacing == 0)
			lineSpacing = lineHeight;
		// Every line takes at least one byte, so there are never more lines than bytes and these
		// arrays cannot overflow.
		int[] starts = new int[text.length + 1];
		int[] ends = new int[text.length + 1];
		int lines = 0;
		int start = 0;
		while (start < text.length) {
			int end = start;
			int lastBreak = -1;
			int lineWidth = 0;
			while (end < text.length) {
				int tag = tagLength(text, end, text.length);
				if (tag > 0) {
					end += tag;
					continue;
				}
				int c = text.bytes[end] & 0xff;
				if (c == ' ')
					lastBreak = end;
				lineWidth += advance(c);
				// The byte that overflows the width is left for the next line. The first byte
				// always stays, so a glyph wider than the box still advances.
				if (lineWidth > width && end > start)
					break;
				end++;
			}
			// A line that ends inside the text is cut back to its last space after its start. With
			// no such space it breaks mid-word.
			if (end < text.length && lastBreak > start)
				end = lastBreak;
			starts[lines] = start;
			ends[lines] = end;
			lines++;
			start = end;
			// Spaces at the break are skipped, so the next line starts flush.
			while (start < text.length && text.bytes[start] == ' ')
				start++;
		}
		int top = y;
		if (vAlign == 1)
			top = y + (height - lines * lineSpacing) / 2;
		else if (vAlign == 2)
			top = y + height - lines * lineSpacing;
		for (int line = 0; line < lines; line++) {
			int lineWidth = measure(text, starts[line], ends[line]);
			int left = x;
			if (hAlign == 1)
				left = x + (width - lineWidth) / 2;
			else if (hAlign == 2)
				left = x + width - lineWidth;
			color = drawLine(text, starts[line], ends[line], left, top + (line + 1) * lineSpacing, color, shadow);
		}
	}

	/**
	 * Draws text[from, to) with its shadow first; returns the colour the last tag left.
	 */
	private int drawLine(StringNode text, int from, int to, int x, int y, int color, boolean shadow) {
		// The shadow is drawn first so the text covers it. fixed keeps the shadow black through
		// colour tags.
		if (shadow)
			drawPlain(text, from, to, x + 1, y + 1, 0, true);
		return drawPlain(text, from, to, x, y, color, false);
	}

	private int drawPlain(StringNode text, int from, int to, int x, int y, int color, boolean fixed) {
		for (int i = from; i < to; i++) {
			int tag = tagLength(text, i, to);
			if (tag > 0) {
				int tagged = tagColor(text, i);
				if (tagged != -1 && !fixed)
					color = tagged;
				i += tag - 1;
				continue;
			}
			int c = text.bytes[i] & 0xff;
			if (c < pixels.length && pixels[c] != null)
				drawGlyph(pixels[c], x, y - lineHeight + offsetsY[c], widths[c], heights[c], color);
			x += advance(c);
		}
		return color;
	}

	private static void drawGlyph(byte[] glyph, int x, int y, int width, int height, int color) {
		for (int row = 0; row < height; row++) {
			int py = y + row;
			// Clipping is per row and column, so glyphs that are partly visible still draw their
			// visible pixels.
			if (py < Raster2.clipTop || py >= Raster2.clipBottom)
				continue;
			for (int col = 0; col < width; col++) {
				int px = x + col;
				if (px < Raster2.clipLeft || px >= Raster2.clipRight)
					continue;
				if (glyph[row * width + col] != 0)
					Raster2.pixels[px + py * Raster2.canvasWidth] = color;
			}
		}
	}
}
