final class IndexedSprite extends Raster2 {

	/* ---------------------------------------------------------------------------
	 * IndexedSprite
	 *
	 * Palette-indexed sprite frame: one byte per pixel indexing into the
	 * palette (0 is transparent), placed at an offset inside a full canvas.
	 * --------------------------------------------------------------------------- */

	int		width;          // actual pixel width of this frame's data
	int		offsetX;        // X offset within the full canvas (for alignment)
	byte[]	pixels;         // indexed pixel data (palette indices, one byte per px)
	int		height;         // actual pixel height of this frame's data

	int		fullHeight;     // full canvas height
	int[]	palette;        // RGB palette table
	int		offsetY;        // Y offset within the full canvas (for alignment)
	int		fullWidth;      // full canvas width (may differ from width if cropped)

	/* -- drawPaletteRows
	 * Inner scan-line loop:
	 * outer loop over rows
	 * middle loop over columns of 4 (batch-of-4 pixels per iteration)
	 * inner loop  over remainder columns
	 * ---------- */

	private static final void drawPaletteRows(int pixelBuffer[], byte indexedPixels[], int palette[], int srcOffset, int dstOffset, int width, int height, int dstStride, int srcStride) {
		// scan-line inner loop: writes pixels into pixelBuffer via palette lookup
		int pixelsPerRow = -(width >> 2);  // loop from -(width/4) ... 0
		// For a width of 10 this gives two groups of four plus two leftover pixels.
		int remainder = -(width & 3);  // 0, -1, -2, or -3  remaining pixels not multiple of 4
		for(int row = -height; row < 0; row++) {
			for(int col = pixelsPerRow; col < 0; col++) {
				// byte to unsigned index
				byte pixel = indexedPixels[srcOffset++];
				if(pixel != 0) {
					// A palette index of 0 is never looked up, so palette entry 0 is never drawn.
					pixelBuffer[dstOffset++] = palette[pixel & 0xFF];
				} else {
					dstOffset++;  // transparent: skip destination pixel
				}
				byte pixel2 = indexedPixels[srcOffset++];
				if(pixel2 != 0) {
					pixelBuffer[dstOffset++] = palette[pixel2 & 0xFF];
				} else {
					dstOffset++;
				}
				byte pixel3 = indexedPixels[srcOffset++];
				if(pixel3 != 0) {
					pixelBuffer[dstOffset++] = palette[pixel3 & 0xFF];
				} else {
					dstOffset++;
				}
				byte pixel4 = indexedPixels[srcOffset++];
				if(pixel4 != 0) {
					pixelBuffer[dstOffset++] = palette[pixel4 & 0xFF];
				} else {
					dstOffset++;
				}
			}
			// column remainder
			for(int leftover = remainder; leftover < 0; leftover++) {
				byte pixel = indexedPixels[srcOffset++];
				if(pixel != 0) {
					pixelBuffer[dstOffset++] = palette[pixel & 0xFF];
				} else {
					dstOffset++;
				}
			}
			// advance to next scan-line
			dstOffset += dstStride;
			srcOffset += srcStride;
		}
	}

	/* ---------------------------------------------------------------------------
	 * expandToFullSize
	 *
	 * Expands this sprite frame so it fills the full canvas dimensions,
	 * placing the existing pixel data at the correct offset within a new
	 * full-size array. After this call, width==fullWidth, height==fullHeight,
	 * offsetX==0, offsetY==0.
	 * --------------------------------------------------------------------------- */
	final void expandToFullSize() {
		// Frames that are already full size keep their pixel array, and no copy is made.
		if(width == fullWidth && height == fullHeight) {
			return;   // already full size -- nothing to do
		}
		byte[] expandedPixels = new byte[fullWidth * fullHeight];
		int srcIdx = 0;
		for(int row = 0; row < height; row++) {
			for(int col = 0; col < width; col++) {
				// write source pixel to its aligned position in the expanded array
				expandedPixels[(col + offsetX) + (row + offsetY) * fullWidth] = pixels[srcIdx++];
			}
		}
		pixels = expandedPixels;
		width = fullWidth;
		height = fullHeight;
		offsetX = 0;
		offsetY = 0;
	}

	/* ---------------------------------------------------------------------------
	 * copy
	 *
	 * Returns a new sprite that is an independent copy of this one,
	 * with the same sizes, offsets, pixels and palette.
	 * --------------------------------------------------------------------------- */
	final IndexedSprite copy() {
		// The private constructor sets the full size to the frame size, so the full size and
		// offsets are copied over afterwards.
		IndexedSprite result = new IndexedSprite(width, height, palette.length);
		result.fullWidth = fullWidth;
		result.fullHeight = fullHeight;
		result.offsetX = offsetX;
		result.offsetY = offsetY;
		int pixelCount = pixels.length;
		for(int px = 0; px < pixelCount; px++) {
			result.pixels[px] = pixels[px];
		}
		int paletteSize = palette.length;
		for(int pal = 0; pal < paletteSize; pal++) {
			result.palette[pal] = palette[pal];
		}
		return result;
	}

	/* ---------------------------------------------------------------------------
	 * flipVertical
	 *
	 * Mirrors the sprite frame top-to-bottom in-place.
	 * offsetY is adjusted so the frame stays aligned within its full canvas.
	 * --------------------------------------------------------------------------- */
	final void flipVertical() {
		byte[] newPixels = new byte[width * height];
		int idx = 0;
		// iterate rows bottom to top
		for(int row = height - 1; row >= 0; row--) {
			for(int col = 0; col < width; col++) {
				newPixels[idx++] = pixels[col + row * width];
			}
		}
		pixels = newPixels;
		// keep the frame's full-canvas offset correct after flip
		offsetY = fullHeight - height - offsetY;
	}

	/* ---------------------------------------------------------------------------
	 * flipHorizontal
	 *
	 * Mirrors the sprite frame left-to-right in-place.
	 * offsetX is adjusted so the frame stays aligned within its full canvas.
	 * --------------------------------------------------------------------------- */
	final void flipHorizontal() {
		byte[] newPixels = new byte[width * height];
		int idx = 0;
		for(int row = 0; row < height; row++) {
			// iterate columns right to left
			for(int col = width - 1; col >= 0; col--) {
				newPixels[idx++] = pixels[col + row * width];
			}
		}
		pixels = newPixels;
		// For a full width of 20, width 5 and offsetX 3, the result is 12.
		offsetX = fullWidth - width - offsetX;
	}

	IndexedSprite() {
	}

	private IndexedSprite(int frameWidth, int frameHeight, int paletteSize) {
		width = frameWidth;
		fullWidth = frameWidth;
		height = frameHeight;
		fullHeight = frameHeight;
		offsetY = 0;
		offsetX = 0;
		pixels = new byte[frameWidth * frameHeight];
		palette = new int[paletteSize];
	}

	/* ---------------------------------------------------------------------------
	 * drawClipped
	 *
	 * Renders this sprite frame into the current raster buffer at canvas
	 * position (x, y), applying both X and Y clip bounds.
	 *
	 * Steps:
	 *   1. Adjust x/y by the sprite's internal offsets
	 *   2. Compute row-clip: skipRows = rows above Raster2.clipTop,
	 *      remaining rows = min(height, Raster2.clipBottom - y)
	 *   3. Compute column-clip similarly with Raster2.clipLeft, Raster2.clipRight
	 *   4. Calculate pixelStart (into pixels[]), screenIndex (into the raster buffer),
	 *      wrapWidth, stepWidth
	 *   5. Call drawPaletteRows to do the blit
	 * --------------------------------------------------------------------------- */

	final void drawClipped(int x, int y) {
		int destX = x + offsetX;    // screen X of left edge
		int destY = y + offsetY;    // screen Y of top edge

		int screenIdx = destX + destY * Raster2.canvasWidth;   // starting index in pixel buffer

		int pixelStartIdx = 0;          // starting index in local pixels[]
		int visibleHeight = height;     // rows remaining after top clip
		int visibleWidth  = width;      // columns remaining after left clip

		// The buffer step is the buffer width minus the drawn width, so each column clipped away
		// adds one to both steps.
		int wrapWidth = Raster2.canvasWidth - visibleWidth;  // skip between rows in pixel buffer
		int stepWidth = 0; // skip between rows in local pixels[]

		// top clip (rows above Raster2.clipTop)
		if(destY < Raster2.clipTop) {
			int rowsCut = Raster2.clipTop - destY;
			visibleHeight -= rowsCut;
			destY = Raster2.clipTop;
			// Rows are skipped using the full frame width, since left clipping has not reduced
			// visibleWidth yet. Top clipping must therefore stay before left clipping.
			pixelStartIdx += rowsCut * visibleWidth;
			screenIdx += rowsCut * Raster2.canvasWidth;
		}
		// bottom clip (rows below Raster2.clipBottom)
		if(destY + visibleHeight > Raster2.clipBottom) {
			visibleHeight -= destY + visibleHeight - Raster2.clipBottom;
		}
		// left clip (columns left of Raster2.clipLeft)
		if(destX < Raster2.clipLeft) {
			int colsCut = Raster2.clipLeft - destX;
			visibleWidth -= colsCut;
			destX = Raster2.clipLeft;
			pixelStartIdx += colsCut;
			screenIdx += colsCut;
			stepWidth += colsCut;
			wrapWidth += colsCut;
		}
		// right clip (columns right of Raster2.clipRight)
		if(destX + visibleWidth > Raster2.clipRight) {
			int colsCut = destX + visibleWidth - Raster2.clipRight;
			visibleWidth -= colsCut;
			stepWidth += colsCut;
			wrapWidth += colsCut;
		}
		// nothing left to draw?
		if(visibleWidth <= 0 || visibleHeight <= 0) {
			return;
		}
		// delegate the pixel copy to the static workhorse method
		drawPaletteRows(
				Raster2.pixels, pixels, palette,
				pixelStartIdx, screenIdx,
				visibleWidth, visibleHeight,
				wrapWidth, stepWidth
		);
	}

	/* ---------------------------------------------------------------------------
	 * adjustPalette
	 *
	 * Shifts the frame's color palette by the given R, G, B deltas,
	 * clamping each channel to [0..255].
	 * --------------------------------------------------------------------------- */
	final void adjustPalette(int deltaR, int deltaG, int deltaB) {
		for(int i = 0; i < palette.length; i++) {
			// adjust red channel
			int r = (palette[i] >> 16 & 0xff) + deltaR;
			if(r < 0) {
				r = 0;
			} else if(r > 255) {
				r = 255;
			}
			// adjust green channel
			int g = (palette[i] >> 8 & 0xff) + deltaG;
			if(g < 0) {
				g = 0;
			} else if(g > 255) {
				g = 255;
			}
			// adjust blue channel
			int b = (palette[i] & 0xff) + deltaB;
			if(b < 0) {
				b = 0;
			} else if(b > 255) {
				b = 255;
			}
			// repack into palette entry as 0x00RRGGBB
			palette[i] = (r << 16) + (g << 8) + b;
		}
	}

}
