/**
 * A bitmap font built from a sprite group of 256 palette-indexed glyphs, one per byte value.
 * Glyph c is widths[c] by heights[c] pixels drawn offsetsY[c] below the top of the line; a pixel
 * of index 0 is empty. Text is drawn into Raster2 in one colour, with an optional black shadow one
 * pixel down and right; y is the baseline.
 */
final class BitmapFont extends Buffer {
	private final int[] offsetsY;
	private final int[] widths;
	private final int[] heights;
	private final byte[][] pixels;
	/**
	 * Height of a line: the lowest glyph bottom.
	 */
	int lineHeight;

	BitmapFont(int[] offsetsY, int[] widths, int[] heights, int[] palette, byte[][] pixels) {
		this.offsetsY = offsetsY;
		this.widths = widths;
		this.heights = heights;
		this.pixels = pixels;
		for (int c = 0; c < 256 && c < heights.length; c++) {
			if (offsetsY[c] + heights[c] > lineHeight)
				lineHeight = offsetsY[c] + heights[c];
		}
	}

	/**
	 * Horizontal step after byte c: the glyph width plus one, 4 for an empty glyph.
	 */
	private int advance(int c) {
		if (c >= widths.length || widths[c] == 0)
			return 4;
		return widths[c] + 1;
	}

	/**
	 * Width of text in pixels.
	 */
	final int measureText(StringNode text) {
		int width = 0;
		for (int i = 0; i < text.length; i++)
			width += advance(text.bytes[i] & 0xff);
		return width;
	}

	final void drawText(StringNode text, int x, int y, int color, boolean shadow) {
		if (text == null)
			return;
		if (shadow)
			drawPlain(text, 0, text.length, x + 1, y + 1, 0);
		drawPlain(text, 0, text.length, x, y, color);
	}

	final void drawCentered(StringNode text, int x, int y, int color, boolean shadow) {
		if (text != null)
			drawText(text, x - measureText(text) / 2, y, color, shadow);
	}

	final void drawCentered(StringNode text, int x, int y, int color) {
		drawCentered(text, x, y, color, false);
	}

	final void drawCentered(String text, int x, int y, int color) {
		drawCentered(TextFactory.create(0, text), x, y, color, false);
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
		int[] starts = new int[text.length + 1];
		int[] ends = new int[text.length + 1];
		int lines = 0;
		int start = 0;
		while (start < text.length) {
			int end = start;
			int lastBreak = -1;
			int lineWidth = 0;
			while (end < text.length) {
				int c = text.bytes[end] & 0xff;
				if (c == ' ')
					lastBreak = end;
				lineWidth += advance(c);
				if (lineWidth > width && end > start)
					break;
				end++;
			}
			if (end < text.length && lastBreak > start)
				end = lastBreak;
			starts[lines] = start;
			ends[lines] = end;
			lines++;
			start = end;
			while (start < text.length && text.bytes[start] == ' ')
				start++;
		}
		int top = y;
		if (vAlign == 1)
			top = y + (height - lines * lineSpacing) / 2;
		else if (vAlign == 2)
			top = y + height - lines * lineSpacing;
		for (int line = 0; line < lines; line++) {
			int lineWidth = 0;
			for (int i = starts[line]; i < ends[line]; i++)
				lineWidth += advance(text.bytes[i] & 0xff);
			int left = x;
			if (hAlign == 1)
				left = x + (width - lineWidth) / 2;
			else if (hAlign == 2)
				left = x + width - lineWidth;
			int baseline = top + (line + 1) * lineSpacing;
			if (shadow)
				drawPlain(text, starts[line], ends[line], left + 1, baseline + 1, 0);
			drawPlain(text, starts[line], ends[line], left, baseline, color);
		}
	}

	private void drawPlain(StringNode text, int from, int to, int x, int y, int color) {
		for (int i = from; i < to; i++) {
			int c = text.bytes[i] & 0xff;
			if (c < pixels.length && pixels[c] != null)
				drawGlyph(pixels[c], x, y - lineHeight + offsetsY[c], widths[c], heights[c], color);
			x += advance(c);
		}
	}

	private static void drawGlyph(byte[] glyph, int x, int y, int width, int height, int color) {
		for (int row = 0; row < height; row++) {
			int py = y + row;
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
