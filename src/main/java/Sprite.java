/*
 * Keeps an image as a row-major array of packed RGB ints, where 0 marks a transparent pixel, and
 * draws it into the shared canvas that Raster2 exposes through its static pixels, canvasWidth and
 * clip bounds. The stored pixels may be a trimmed width by height box placed at offsetX, offsetY
 * inside a larger fullWidth by fullHeight frame, and most draw methods add that offset or scale
 * around it. The plain draw methods clip the target rectangle against the clip bounds and hand
 * start indices and per-row skips to a private static blit loop. The rotating draws instead walk
 * texture coordinates in fixed point. The remaining methods rewrite or replace the pixel array:
 * borders, smoothing, mirroring, colour shifts and expansion to the full frame.
 */
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;

/**
 * The instance field pixels hides Raster2's static pixels inside this class, so canvas writes name
 * Raster2.pixels explicitly while pixels alone means the sprite's own image.
 */
final class Sprite extends Raster2 {

	// Positions are in 1/16 pixel units; a full turn of the angle is 65536 units.
	private final void drawRotatedScaled(final int centerX, final int centerY, final int destX, final int destY, final int angle, final int scale) {
		// Scale 4096 draws at natural size, as traced at the step computation below; a scale of 0
		// has no size, so nothing is drawn.
		if (scale == 0) return;

		// Pivot relative to the trimmed box's top-left corner, still in 1/16 pixel units.
		final int localX = centerX - (offsetX << 4);
		final int localY = centerY - (offsetY << 4);

		// Masking to 16 bits makes angle 65536 the same as 0, so 16384 is a quarter turn.
		final double rad = (angle & 0xffff) * (Math.PI / 32768d);
		final int sinS = (int)Math.floor(Math.sin(rad) * scale + 0.5d);
		final int cosS = (int)Math.floor(Math.cos(rad) * scale + 0.5d);
		// The four corners of the trimmed box relative to the pivot, rotated, with sin and cos
		// already multiplied by scale; dividing these by 4096 (the >>12 below) leaves screen
		// offsets in 1/16 pixel units at the drawn size.
		final int x0 = -localX * cosS + -localY * sinS;
		final int y0 = +localX * sinS + -localY * cosS;
		final int x1 = ((width << 4) - localX) * cosS + -localY * sinS;
		final int y1 = -((width << 4) - localX) * sinS + -localY * cosS;
		final int x2 = -localX * cosS + ((height << 4) - localY) * sinS;
		final int y2 = +localX * sinS + ((height << 4) - localY) * cosS;
		final int x3 = ((width << 4) - localX) * cosS + ((height << 4) - localY) * sinS;
		final int y3 = -((width << 4) - localX) * sinS + ((height << 4) - localY) * cosS;

		// Axis-aligned bounding box of the four rotated corners.
		int minX, maxX;
		if (x0 < x1) {
			minX = x0;
			maxX = x1;
		} else {
			minX = x1;
			maxX = x0;
		}
		if (x2 < minX) minX = x2;
		if (x3 < minX) minX = x3;
		if (x2 > maxX) maxX = x2;
		if (x3 > maxX) maxX = x3;

		int minY, maxY;
		if (y0 < y1) {
			minY = y0;
			maxY = y1;
		} else {
			minY = y1;
			maxY = y0;
		}
		if (y2 < minY) minY = y2;
		if (y3 < minY) minY = y3;
		if (y2 > maxY) maxY = y2;
		if (y3 > maxY) maxY = y3;

		// Floor the minimum and round the maximum up (add 4095 first) so a partly covered 1/16
		// unit is kept in the box.
		final int minXTile = minX >> 12;
		final int maxXTile = maxX + 4095 >> 12;
		final int minYTile = minY >> 12;
		final int maxYTile = maxY + 4095 >> 12;

		// Move the box to the destination point, then turn 1/16 units into whole pixels, flooring
		// left and top and rounding right and bottom up.
		final int left = minXTile + destX;
		final int right = maxXTile + destX;
		final int top = minYTile + destY;
		final int bottom = maxYTile + destY;
		int tileLeft = left >> 4;
		int tileRight = right + 15 >> 4;
		int tileTop = top >> 4;
		int tileBottom = bottom + 15 >> 4;

		// Clamp to the clip rectangle; clipRight and clipBottom act as exclusive ends.
		if (tileLeft < clipLeft) {
			tileLeft = clipLeft;
		}
		if (tileRight > clipRight) {
			tileRight = clipRight;
		}
		if (tileTop < clipTop) {
			tileTop = clipTop;
		}
		if (tileBottom > clipBottom) {
			tileBottom = clipBottom;
		}

		// Both counts are negative spans that run up to zero as loop counters; zero or more means
		// the clipped box is empty.
		final int colCount = tileLeft - tileRight;
		if (colCount >= 0) return;
		final int rowCount = tileTop - tileBottom;
		if (rowCount >= 0) return;

		int rowStart = tileLeft + tileTop * canvasWidth;
		// Centre of the first destination pixel relative to the destination point; +8 is half a
		// pixel in 1/16 units.
		final int startX = (tileLeft << 4) - destX + 8;
		final int startY = (tileTop << 4) - destY + 8;
		// Texture step per screen pixel in 1/4096 texel units: right on screen moves (cosStep,
		// sinStep) in the texture and down moves (-sinStep, cosStep). Example: angle 0 and scale
		// 4096 give cosStep 4096, one texel per pixel; scale 8192 gives 2048, so the image is
		// drawn twice as large.
		final double scaleVal = (1 << 24) / (double)scale;
		final int sinStep = (int)Math.floor(Math.sin(rad) * scaleVal + 0.5d);
		final int cosStep = (int)Math.floor(Math.cos(rad) * scaleVal + 0.5d);
		// Texture position of each row's first pixel centre without its along-row term; each case
		// adds startX times the along-row step for the axes that move, shifted down by 4 because
		// startX is in 1/16 units.
		int textureStartX = (localX << 8) - (startY * sinStep >> 4);
		int textureStartY = (localY << 8) + (startY * cosStep >> 4);

		// Each case clips the row span against the texture bounds for its step directions.
		if (cosStep == 0) {
			// With both steps zero every pixel samples one texel, so a single bounds test per row
			// decides the whole row.
			if (sinStep == 0) {
				for (int y = rowCount; y < 0; y++) {
					int dst = rowStart;
					int u = textureStartX;
					int v = textureStartY;
					int x = colCount;
					if (u >= 0 && v >= 0 && u - (width << 12) < 0 && v - (height << 12) < 0) {
						while (x < 0) {
							// u>>12 and v>>12 are the texel column and row; a zero texel leaves
							// the canvas pixel as it was.
							final int tex = pixels[(u >> 12) + (v >> 12) * width];
							if (tex != 0) {
								Raster2.pixels[dst++] = tex;
							} else {
								dst++;
							}
							u += sinStep;
							v += cosStep;
							x++;
						}
					}
					textureStartX -= sinStep;
					textureStartY += cosStep;
					rowStart += canvasWidth;
				}
			} else if (sinStep < 0) {
				// With cosStep 0, u is fixed along the row, so u is tested once and only v,
				// falling by sinStep per column, is clipped.
				for (int y = rowCount; y < 0; y++) {
					int dst = rowStart;
					int u = textureStartX;
					int v = textureStartY + (startX * sinStep >> 4);
					int x = colCount;
					if (u >= 0 && u - (width << 12) < 0) {
						int v2;
						// v at or past the bottom edge: skip columns until it is below height<<12.
						// Example: sinStep -4096 and v2 0 skip (-4096 - 0) / -4096 = 1 column; v2
						// 4095 also skips 1, leaving v one unit under the edge.
						if ((v2 = v - (height << 12)) >= 0) {
							final int count = (sinStep - v2) / sinStep;
							x += count;
							v += sinStep * count;
							dst += count;
						}
						// (v - sinStep) / sinStep is minus the number of columns left while v
						// stays non-negative. Example: v 40959 and sinStep -4096 give -10, the
						// columns from 40959 down to 4095.
						if ((v2 = (v - sinStep) / sinStep) > x) {
							x = v2;
						}
						while (x < 0) {
							final int tex = pixels[(u >> 12) + (v >> 12) * width];
							if (tex != 0) {
								Raster2.pixels[dst++] = tex;
							} else {
								dst++;
							}
							u += cosStep;
							v += sinStep;
							x++;
						}
					}
					textureStartX -= sinStep;
					textureStartY += cosStep;
					rowStart += canvasWidth;
				}
			} else {
				for (int y = rowCount; y < 0; y++) {
					int dst = rowStart;
					int u = textureStartX;
					int v = textureStartY + (startX * sinStep >> 4);
					int x = colCount;
					if (u >= 0 && u - (width << 12) < 0) {
						// Rising v: skip the columns before v reaches 0 with a rounded-up
						// division, then cap the span where v would reach height<<12.
						if (v < 0) {
							// Example: sinStep 4096 and v -5000 skip (4095 + 5000) / 4096 = 2
							// columns, leaving v at 3192.
							final int count = (sinStep - 1 - v) / sinStep;
							x += count;
							v += sinStep * count;
							dst += count;
						}
						int v2;
						// Example: height 10 and v 3192 give (3192 + 1 - 40960 - 4096) / 4096,
						// truncated to -10: the ten columns whose v stays below 40960.
						if ((v2 = (v + 1 - (height << 12) - sinStep) / sinStep) > x) {
							x = v2;
						}
						while (x < 0) {
							final int tex = pixels[(u >> 12) + (v >> 12) * width];
							if (tex != 0) {
								Raster2.pixels[dst++] = tex;
							} else {
								dst++;
							}
							u += cosStep;
							v += sinStep;
							x++;
						}
					}
					textureStartX -= sinStep;
					textureStartY += cosStep;
					rowStart += canvasWidth;
				}
			}
		} else if (cosStep < 0) {
			// Mirror of the cosStep 0 cases with the axes swapped: v is fixed along the row and
			// only u, falling here, is clipped.
			if (sinStep == 0) {
				for (int y = rowCount; y < 0; y++) {
					int dst = rowStart;
					int u = textureStartX + (startX * cosStep >> 4);
					int v = textureStartY;
					int x = colCount;
					if (v >= 0 && v - (height << 12) < 0) {
						int u2;
						if ((u2 = u - (width << 12)) >= 0) {
							final int count = (cosStep - u2) / cosStep;
							x += count;
							u += cosStep * count;
							dst += count;
						}
						if ((u2 = (u - cosStep) / cosStep) > x) {
							x = u2;
						}
						while (x < 0) {
							final int tex = pixels[(u >> 12) + (v >> 12) * width];
							if (tex != 0) {
								Raster2.pixels[dst++] = tex;
							} else {
								dst++;
							}
							u += cosStep;
							v += sinStep;
							x++;
						}
					}
					textureStartX -= sinStep;
					textureStartY += cosStep;
					rowStart += canvasWidth;
				}
			} else if (sinStep < 0) {
				// Both axes move, so there is no whole-row test; each clip can only skip columns
				// at the start or shorten the end, and skipping advances u, v and dst together so
				// they stay aligned.
				for (int y = rowCount; y < 0; y++) {
					int dst = rowStart;
					int u = textureStartX + (startX * cosStep >> 4);
					int v = textureStartY + (startX * sinStep >> 4);
					int x = colCount;
					int u2;
					if ((u2 = u - (width << 12)) >= 0) {
						final int count = (cosStep - u2) / cosStep;
						x += count;
						u += cosStep * count;
						v += sinStep * count;
						dst += count;
					}
					if ((u2 = (u - cosStep) / cosStep) > x) {
						x = u2;
					}
					int v2 = v - (height << 12);
					if (v2 >= 0) {
						final int count = (sinStep - v2) / sinStep;
						x += count;
						u += cosStep * count;
						v += sinStep * count;
						dst += count;
					}
					if ((v2 = (v - sinStep) / sinStep) > x) {
						x = v2;
					}
					while (x < 0) {
						final int tex = pixels[(u >> 12) + (v >> 12) * width];
						if (tex != 0) {
							Raster2.pixels[dst++] = tex;
						} else {
							dst++;
						}
						u += cosStep;
						v += sinStep;
						x++;
					}
					textureStartX -= sinStep;
					textureStartY += cosStep;
					rowStart += canvasWidth;
				}
			} else {
				for (int y = rowCount; y < 0; y++) {
					int dst = rowStart;
					int u = textureStartX + (startX * cosStep >> 4);
					int v = textureStartY + (startX * sinStep >> 4);
					int x = colCount;
					int u2;
					if ((u2 = u - (width << 12)) >= 0) {
						final int count = (cosStep - u2) / cosStep;
						x += count;
						u += cosStep * count;
						v += sinStep * count;
						dst += count;
					}
					if ((u2 = (u - cosStep) / cosStep) > x) {
						x = u2;
					}
					if (v < 0) {
						final int count = (sinStep - 1 - v) / sinStep;
						x += count;
						u += cosStep * count;
						v += sinStep * count;
						dst += count;
					}
					int v2;
					if ((v2 = (v - (height << 12) - sinStep + 1) / sinStep) > x) {
						x = v2;
					}
					while (x < 0) {
						final int tex = pixels[(u >> 12) + (v >> 12) * width];
						if (tex != 0) {
							Raster2.pixels[dst++] = tex;
						} else {
							dst++;
						}
						u += cosStep;
						v += sinStep;
						x++;
					}
					textureStartX -= sinStep;
					textureStartY += cosStep;
					rowStart += canvasWidth;
				}
			}
		} else if (sinStep == 0) {
			// From here cosStep is positive, so u rises along the row and uses the rounded-up skip
			// at the left edge.
			for (int y = rowCount; y < 0; y++) {
				int dst = rowStart;
				int u = textureStartX + (startX * cosStep >> 4);
				int v = textureStartY;
				int x = colCount;
				if (v >= 0 && v - (height << 12) < 0) {
					if (u < 0) {
						final int count = (cosStep - 1 - u) / cosStep;
						x += count;
						u += cosStep * count;
						dst += count;
					}
					int u2;
					if ((u2 = (u - (width << 12) - cosStep + 1) / cosStep) > x) {
						x = u2;
					}
					while (x < 0) {
						final int tex = pixels[(u >> 12) + (v >> 12) * width];
						if (tex != 0) {
							Raster2.pixels[dst++] = tex;
						} else {
							dst++;
						}
						u += cosStep;
						v += sinStep;
						x++;
					}
				}
				textureStartX -= sinStep;
				textureStartY += cosStep;
				rowStart += canvasWidth;
			}
		} else if (sinStep < 0) {
			for (int y = rowCount; y < 0; y++) {
				int dst = rowStart;
				int u = textureStartX + (startX * cosStep >> 4);
				int v = textureStartY + (startX * sinStep >> 4);
				int x = colCount;
				if (u < 0) {
					final int count = (cosStep - 1 - u) / cosStep;
					x += count;
					u += cosStep * count;
					v += sinStep * count;
					dst += count;
				}
				int u2;
				if ((u2 = (u - (width << 12) - cosStep + 1) / cosStep) > x) {
					x = u2;
				}
				int v2 = v - (height << 12);
				if (v2 >= 0) {
					final int count = (sinStep - v2) / sinStep;
					x += count;
					u += cosStep * count;
					v += sinStep * count;
					dst += count;
				}
				if ((v2 = (v - sinStep) / sinStep) > x) {
					x = v2;
				}
				while (x < 0) {
					final int tex = pixels[(u >> 12) + (v >> 12) * width];
					if (tex != 0) {
						Raster2.pixels[dst++] = tex;
					} else {
						dst++;
					}
					u += cosStep;
					v += sinStep;
					x++;
				}
				textureStartX -= sinStep;
				textureStartY += cosStep;
				rowStart += canvasWidth;
			}
		} else {
			for (int y = rowCount; y < 0; y++) {
				int dst = rowStart;
				int u = textureStartX + (startX * cosStep >> 4);
				int v = textureStartY + (startX * sinStep >> 4);
				int x = colCount;
				if (u < 0) {
					final int count = (cosStep - 1 - u) / cosStep;
					x += count;
					u += cosStep * count;
					v += sinStep * count;
					dst += count;
				}
				int u2;
				if ((u2 = (u - (width << 12) - cosStep + 1) / cosStep) > x) {
					x = u2;
				}
				if (v < 0) {
					final int count = (sinStep - 1 - v) / sinStep;
					x += count;
					u += cosStep * count;
					v += sinStep * count;
					dst += count;
				}
				int v2;
				if ((v2 = (v - (height << 12) - sinStep + 1) / sinStep) > x) {
					x = v2;
				}
				while (x < 0) {
					final int tex = pixels[(u >> 12) + (v >> 12) * width];
					if (tex != 0) {
						Raster2.pixels[dst++] = tex;
					} else {
						dst++;
					}
					u += cosStep;
					v += sinStep;
					x++;
				}
				textureStartX -= sinStep;
				textureStartY += cosStep;
				rowStart += canvasWidth;
			}
		}
	}

	/**
	 * Like blitTransparent, but a pixel is also skipped when the mask byte at its destination
	 * index is non-zero, so the mask is read in canvas layout. Each row is unrolled four pixels at
	 * a time: w 10 runs 2 groups of 4 and then 2 single pixels.
	 */
	private static final void blitMasked(final int[] dest, final int[] src, final int unused, int srcIdx, int dstIdx, final int w, final int h, final int dstStep, final int srcStep, final byte[] mask) {
		final int groups = -(w >> 2);
		final int rest = -(w & 3);
		for (int row = -h; row < 0; row++) {
			for (int group = groups; group < 0; group++) {
				int pixel = src[srcIdx++];
				if (pixel != 0 && mask[dstIdx] == 0) {
					dest[dstIdx++] = pixel;
				} else {
					dstIdx++;
				}
				pixel = src[srcIdx++];
				if (pixel != 0 && mask[dstIdx] == 0) {
					dest[dstIdx++] = pixel;
				} else {
					dstIdx++;
				}
				pixel = src[srcIdx++];
				if (pixel != 0 && mask[dstIdx] == 0) {
					dest[dstIdx++] = pixel;
				} else {
					dstIdx++;
				}
				pixel = src[srcIdx++];
				if (pixel != 0 && mask[dstIdx] == 0) {
					dest[dstIdx++] = pixel;
				} else {
					dstIdx++;
				}
			}
			for (int single = rest; single < 0; single++) {
				int pixel = src[srcIdx++];
				if (pixel != 0 && mask[dstIdx] == 0) {
					dest[dstIdx++] = pixel;
				} else {
					dstIdx++;
				}
			}
			dstIdx += dstStep;
			srcIdx += srcStep;
		}
	}

	/**
	 * Nearest-neighbour scaled blit with blending; srcX and srcY are 16.16 fixed-point texel
	 * positions, srcX restarts each row and srcY grows by stepY.
	 */
	private static final void blitScaledBlended(final int[] dest, final int[] src, final int unused, int srcX, int srcY, int dstIndex, final int dstStep, int dstWidth, int dstHeight, int stepX, int stepY, int srcWidth, int alpha) {
		// Alpha 256 gives the source colour and 0 leaves the background.
		final int invAlpha = 256 - alpha;
		final int startX = srcX;
		for (int row = -dstHeight; row < 0; row++) {
			final int rowBase = (srcY >> 16) * srcWidth;
			for (int col = -dstWidth; col < 0; col++) {
				int pixel = src[(srcX >> 16) + rowBase];
				if (pixel != 0) {
					final int back = dest[dstIndex];
					// Red and blue are blended in one multiply, green in another.
					dest[dstIndex++] = ((pixel & 0xff00ff) * alpha + (back & 0xff00ff) * invAlpha & 0xff00ff00)
							+ ((pixel & 0xff00) * alpha + (back & 0xff00) * invAlpha & 0xff0000) >> 8;
				} else {
					dstIndex++;
				}
				srcX += stepX;
			}
			srcY += stepY;
			srcX = startX;
			dstIndex += dstStep;
		}
	}

	/**
	 * Copies a w by h block, skipping zero source pixels so the canvas shows through; after each
	 * row both indices jump by their step to the next row's start.
	 */
	private static final void blitTransparent(final int[] dest, final int[] src, final int unused, int srcIdx, int dstIdx, final int w, final int h, final int dstStep, final int srcStep) {
		final int groups = -(w >> 2);
		final int rest = -(w & 3);
		for (int row = -h; row < 0; row++) {
			for (int group = groups; group < 0; group++) {
				int pixel = src[srcIdx++];
				if (pixel != 0) {
					dest[dstIdx++] = pixel;
				} else {
					dstIdx++;
				}
				pixel = src[srcIdx++];
				if (pixel != 0) {
					dest[dstIdx++] = pixel;
				} else {
					dstIdx++;
				}
				pixel = src[srcIdx++];
				if (pixel != 0) {
					dest[dstIdx++] = pixel;
				} else {
					dstIdx++;
				}
				pixel = src[srcIdx++];
				if (pixel != 0) {
					dest[dstIdx++] = pixel;
				} else {
					dstIdx++;
				}
			}
			for (int single = rest; single < 0; single++) {
				int pixel = src[srcIdx++];
				if (pixel != 0) {
					dest[dstIdx++] = pixel;
				} else {
					dstIdx++;
				}
			}
			dstIdx += dstStep;
			srcIdx += srcStep;
		}
	}

	/**
	 * Each destination pixel reads the texel at (srcX>>16, srcY>>16); if dstWidth or dstHeight is
	 * zero or negative, the loops run no times.
	 */
	private static final void blitScaled(final int[] dest, final int[] src, final int unused, int srcX, int srcY, int dstIndex, final int dstStep, int dstWidth, int dstHeight, int stepX, int stepY, int srcWidth) {
		final int startX = srcX;
		for (int row = -dstHeight; row < 0; row++) {
			final int rowBase = (srcY >> 16) * srcWidth;
			for (int col = -dstWidth; col < 0; col++) {
				int pixel = src[(srcX >> 16) + rowBase];
				if (pixel != 0) {
					dest[dstIndex++] = pixel;
				} else {
					dstIndex++;
				}
				srcX += stepX;
			}
			srcY += stepY;
			srcX = startX;
			dstIndex += dstStep;
		}
	}

	private static final void blendPixels(final int[] dest, final int[] src, final int unused, int srcIdx, int dstIdx,
			final int w, final int h, final int dstStep, final int srcStep, final int alpha) {
		final int invAlpha = 256 - alpha;
		for (int row = -h; row < 0; row++) {
			for (int col = -w; col < 0; col++) {
				final int pixel = src[srcIdx++];
				if (pixel != 0) {
					final int back = dest[dstIdx];
					// Masking after the multiply keeps the upper 8 bits of each channel's lane,
					// which the final shift turns into the blended value. Example: source red 200
					// over background red 100 at alpha 128 gives (200*128 + 100*128) >> 8 = 150.
					dest[dstIdx++] = ((pixel & 0xff00ff) * alpha + (back & 0xff00ff) * invAlpha & 0xff00ff00)
							+ ((pixel & 0xff00) * alpha + (back & 0xff00) * invAlpha & 0xff0000) >> 8;
				} else {
					dstIdx++;
				}
			}
			dstIdx += dstStep;
			srcIdx += srcStep;
		}
	}

	/**
	 * Copies every pixel, zeros included, so transparent areas overwrite the canvas. end = dstIdx
	 * + w - 3 keeps the four-wide loop going only while at least four remain: w 10 copies 8 that
	 * way and 2 after end += 3.
	 */
	private static final void copyRows(final int[] dest, final int[] src, int srcIdx, int dstIdx, final int w, final int h, final int dstStep, final int srcStep) {
		for (int row = -h; row < 0; row++) {
			int end = dstIdx + w - 3;
			while (dstIdx < end) {
				dest[dstIdx++] = src[srcIdx++];
				dest[dstIdx++] = src[srcIdx++];
				dest[dstIdx++] = src[srcIdx++];
				dest[dstIdx++] = src[srcIdx++];
			}
			end += 3;
			while (dstIdx < end) {
				dest[dstIdx++] = src[srcIdx++];
			}
			dstIdx += dstStep;
			srcIdx += srcStep;
		}
	}

	/**
	 * Row-major, width*height entries; 0 is transparent.
	 */
	int[] pixels;
	/**
	 * Offset of the trimmed box inside the full frame.
	 */
	int offsetX;
	int offsetY;
	int width;
	int height;
	/**
	 * Size of the full frame; width and height are smaller when the image is trimmed.
	 */
	int fullWidth;
	int fullHeight;

	Sprite() {}

	/**
	 * Decodes image file bytes with the AWT toolkit, waits on the MediaTracker for loading to end,
	 * then grabs the ARGB pixels with rows packed at width. The result is untrimmed, with offsets
	 * of zero.
	 */
	Sprite(final byte[] data, final Component component) {
		try {
			final Image image = Toolkit.getDefaultToolkit().createImage(data);
			final MediaTracker tracker = new MediaTracker(component);
			tracker.addImage(image, 0);
			tracker.waitForAll();
			width = image.getWidth(component);
			height = image.getHeight(component);
			fullWidth = width;
			fullHeight = height;
			offsetX = 0;
			offsetY = 0;
			pixels = new int[width * height];
			new PixelGrabber(image, 0, 0, width, height, pixels, 0, width).grabPixels();
		} catch (final InterruptedException e) {}
	}

	/**
	 * Blank untrimmed sprite; a new int array is all zeros, so every pixel starts transparent.
	 */
	Sprite(final int fullWidth, final int fullHeight) {
		pixels = new int[fullWidth * fullHeight];
		this.fullWidth = width = fullWidth;
		this.fullHeight = height = fullHeight;
		offsetY = 0;
		offsetX = 0;
	}

	/**
	 * Blends the sprite over the canvas at (x, y) plus its offset, with alpha as in blendPixels.
	 */
	final void drawAlpha(int x, int y, final int alpha) {
		x += offsetX;
		y += offsetY;
		// dst is computed before clipping; each clip step below moves dst and srcIdx past the rows
		// or columns it removes.
		int dst = x + y * canvasWidth;
		int srcIdx = 0;
		int h = height;
		int w = width;
		// The steps are what each index skips after a row of w pixels to reach the next row; the
		// source step starts at 0 because rows are packed, and horizontal cuts add the cut columns
		// to both.
		int dstStep = canvasWidth - w;
		int srcStep = 0;

		// Example: clipTop 0, y -3 and height 10 give excess 3, so 7 rows are drawn starting at
		// source row 3.
		if (y < clipTop) {
			final int excess = clipTop - y;
			h -= excess;
			y = clipTop;
			srcIdx += excess * w;
			dst += excess * canvasWidth;
		}

		// Runs after the top clip so it sees the corrected y and h.
		if (y + h > clipBottom) {
			h -= y + h - clipBottom;
		}

		if (x < clipLeft) {
			final int excess = clipLeft - x;
			w -= excess;
			x = clipLeft;
			srcIdx += excess;
			dst += excess;
			srcStep += excess;
			dstStep += excess;
		}

		if (x + w > clipRight) {
			final int excess = x + w - clipRight;
			w -= excess;
			srcStep += excess;
			dstStep += excess;
		}

		// A sprite wholly outside the clip ends with w or h at or below zero and draws nothing.
		if (w > 0 && h > 0) {
			blendPixels(Raster2.pixels, pixels, 0, srcIdx, dst, w, h, dstStep, srcStep, alpha);
		}
	}

	/**
	 * Same clipping as drawAlpha, but copies drawn pixels through blitMasked, with the given
	 * sprite's byte pixels as the mask: only canvas positions whose mask byte is zero are written.
	 */
	final void drawAlphaFrom(final IndexedSprite sprite, int x, int y) {
		x += offsetX;
		y += offsetY;
		int dst = x + y * canvasWidth;
		int srcIdx = 0;
		int h = height;
		int w = width;
		int dstStep = canvasWidth - w;
		int srcStep = 0;

		if (y < clipTop) {
			final int excess = clipTop - y;
			h -= excess;
			y = clipTop;
			srcIdx += excess * w;
			dst += excess * canvasWidth;
		}

		if (y + h > clipBottom) {
			h -= y + h - clipBottom;
		}

		if (x < clipLeft) {
			final int excess = clipLeft - x;
			w -= excess;
			x = clipLeft;
			srcIdx += excess;
			dst += excess;
			srcStep += excess;
			dstStep += excess;
		}

		if (x + w > clipRight) {
			final int excess = x + w - clipRight;
			w -= excess;
			srcStep += excess;
			dstStep += excess;
		}

		if (w > 0 && h > 0) {
			blitMasked(Raster2.pixels, pixels, 0, srcIdx, dst, w, h, dstStep, srcStep, sprite.pixels);
		}
	}

	/**
	 * Colours each transparent pixel that has a drawn pixel directly left, above, right or below.
	 * Reading the old array and writing a new one stops fresh border pixels from spreading the
	 * border further. The border stays inside width by height, so drawn pixels on the edge get
	 * none beyond it.
	 */
	final void addBorder(final int color) {
		final int newPixels[] = new int[width * height];
		int i = 0;
		for (int j = 0; j < height; j++) {
			for (int k = 0; k < width; k++) {
				int l = pixels[i];
				if (l == 0) {
					if (k > 0 && pixels[i - 1] != 0) {
						l = color;
					} else if (j > 0 && pixels[i - width] != 0) {
						l = color;
					} else if (k < width - 1 && pixels[i + 1] != 0) {
						l = color;
					} else if (j < height - 1 && pixels[i + width] != 0) {
						l = color;
					}
				}
				newPixels[i++] = l;
			}

		}
		pixels = newPixels;
	}

	/**
	 * Colours, in place, each transparent pixel whose up-left diagonal neighbour is drawn, giving
	 * a one-pixel edge toward the lower right. Walking backward from the last row and column means
	 * (x-1, y-1) is read before the loop reaches it, so new colour never spreads. Row 0 and column
	 * 0 are skipped, which also keeps x + row - 1 - width non-negative.
	 */
	final void addOutline(final int color) {
		for (int y = height - 1; y > 0; y--) {
			final int row = y * width;
			for (int x = width - 1; x > 0; x--) {
				if (pixels[x + row] == 0 && pixels[x + row - 1 - width] != 0) {
					pixels[x + row] = color;
				}
			}
		}
	}

	final void applyEffect() {
		smooth(pixels, width, height);
	}

	/**
	 * Softens the drawn pixels: each non-transparent pixel becomes the average colour of the
	 * drawn pixels in its 3x3 neighbourhood. Transparent pixels (0) stay transparent.
	 */
	private static final void smooth(final int[] image, final int w, final int h) {
		// Averages are taken from this copy so pixels already smoothed do not feed their
		// neighbours.
		final int[] source = image.clone();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (source[x + y * w] == 0) continue;
				int red = 0, green = 0, blue = 0, count = 0;
				// The window is clamped at the image edges and counts only drawn pixels; the drawn
				// centre makes count at least 1.
				for (int dy = Math.max(0, y - 1); dy <= Math.min(h - 1, y + 1); dy++) {
					for (int dx = Math.max(0, x - 1); dx <= Math.min(w - 1, x + 1); dx++) {
						final int rgb = source[dx + dy * w];
						if (rgb == 0) continue;
						red += rgb >> 16 & 0xff;
						green += rgb >> 8 & 0xff;
						blue += rgb & 0xff;
						count++;
					}
				}
				final int mixed = (red / count) << 16 | (green / count) << 8 | blue / count;
				// A black average would read as transparent, so it becomes 1 and the pixel stays
				// drawn; only the three colour bytes are kept.
				image[x + y * w] = mixed == 0 ? 1 : mixed;
			}
		}
	}

	/**
	 * Mirrors the trimmed pixels left to right and moves offsetX so the box is mirrored within the
	 * full frame. Example: fullWidth 32, width 10 and offsetX 4 cover columns 4 to 13; afterwards
	 * offsetX is 18, covering 18 to 27.
	 */
	final void flipHorizontal() {
		final int flipped[] = new int[width * height];
		int i = 0;
		for (int y = 0; y < height; y++) {
			for (int x = width - 1; x >= 0; x--) {
				flipped[i++] = pixels[x + y * width];
			}
		}
		pixels = flipped;
		offsetX = fullWidth - width - offsetX;
	}

	/**
	 * Same as flipHorizontal for rows, taking offsetY from fullHeight.
	 */
	final void flipVertical() {
		final int flipped[] = new int[width * height];
		int i = 0;
		for (int y = height - 1; y >= 0; y--) {
			for (int x = 0; x < width; x++) {
				flipped[i++] = pixels[x + y * width];
			}
		}
		pixels = flipped;
		offsetY = fullHeight - height - offsetY;
	}

	/**
	 * Shifts each drawn pixel's channels by the deltas and clamps each to 1..255; the floor of 1
	 * means no pixel can become 0 and turn transparent, e.g. red 10 with delta -20 gives 1. Only
	 * the three colour bytes are written back.
	 */
	final void adjustColor(final int redDelta, final int greenDelta, final int blueDelta) {
		for (int i = 0; i < pixels.length; i++) {
			final int pixel = pixels[i];
			if (pixel == 0) {
				continue;
			}

			int red = (pixel >> 16 & 0xff) + redDelta;
			if (red < 1) {
				red = 1;
			} else if (red > 255) {
				red = 255;
			}

			int green = (pixel >> 8 & 0xff) + greenDelta;
			if (green < 1) {
				green = 1;
			} else if (green > 255) {
				green = 255;
			}

			int blue = (pixel & 0xff) + blueDelta;
			if (blue < 1) {
				blue = 1;
			} else if (blue > 255) {
				blue = 255;
			}

			pixels[i] = (red << 16) + (green << 8) + blue;
		}

	}

	/**
	 * Copies the trimmed box into a zero-filled full-frame array at its offset, after which the
	 * sprite is untrimmed; an untrimmed sprite returns without copying.
	 */
	final void expandToFullSize() {
		if (width == fullWidth && height == fullHeight) {
			return;
		}

		final int newPixels[] = new int[fullWidth * fullHeight];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				newPixels[(y + offsetY) * fullWidth + x + offsetX] = pixels[y * width + x];
			}
		}

		pixels = newPixels;
		width = fullWidth;
		height = fullHeight;
		offsetX = 0;
		offsetY = 0;
	}

	final void drawCentered(final int x, final int y, final int angle, final int scale) {
		// fullWidth<<3 is half the frame width in 1/16 pixel units, so the pivot is the frame
		// centre; the destination pixel is moved into 1/16 units too.
		drawRotatedScaled(fullWidth << 3, fullHeight << 3, x << 4, y << 4, angle, scale);
	}

	/**
	 * Same clipping as drawAlpha; copies through copyRows, so zero pixels overwrite the canvas as
	 * well.
	 */
	final void drawOpaque(int x, int y) {
		x += offsetX;
		y += offsetY;
		int dst = x + y * canvasWidth;
		int srcIdx = 0;
		int h = height;
		int w = width;
		int dstStep = canvasWidth - w;
		int srcStep = 0;

		if (y < clipTop) {
			final int excess = clipTop - y;
			h -= excess;
			y = clipTop;
			srcIdx += excess * w;
			dst += excess * canvasWidth;
		}

		if (y + h > clipBottom) {
			h -= y + h - clipBottom;
		}

		if (x < clipLeft) {
			final int excess = clipLeft - x;
			w -= excess;
			x = clipLeft;
			srcIdx += excess;
			dst += excess;
			srcStep += excess;
			dstStep += excess;
		}

		if (x + w > clipRight) {
			final int excess = x + w - clipRight;
			w -= excess;
			srcStep += excess;
			dstStep += excess;
		}

		if (w > 0 && h > 0) {
			copyRows(Raster2.pixels, pixels, srcIdx, dst, w, h, dstStep, srcStep);
		}
	}

	/**
	 * Fills a w by h canvas box at (x, y) with the texture rotated by angle radians around texel
	 * (centerX, centerY), where scale 256 is one texel per pixel; sine, cosine and texture
	 * positions are 16.16 fixed point. The box is not clipped and the offsets are not applied. Any
	 * exception, such as an index outside either array, ends the draw, and pixels already written
	 * stay.
	 */
	final void drawRotated(final int x, final int y, final int w, final int h, final int centerX, final int centerY, final double angle, final int scale) {
		try {
			final int halfW = -w / 2;
			final int halfH = -h / 2;
			final int sinFix = (int)(Math.sin(angle) * 65536d);
			final int cosFix = (int)(Math.cos(angle) * 65536d);
			final int sinScaled = sinFix * scale >> 8;
			final int cosScaled = cosFix * scale >> 8;
			// Texture position of the box's top-left pixel: from the centre texel, step back half
			// the box along both rotated axes.
			int srcXStart = (centerX << 16) + (halfH * sinScaled + halfW * cosScaled);
			int srcYStart = (centerY << 16) + (halfH * cosScaled - halfW * sinScaled);
			int destRow = x + y * canvasWidth;
			for (int row = 0; row < h; row++) {
				int destIdx = destRow;
				int sx = srcXStart;
				int sy = srcYStart;
				for (int col = -w; col < 0; col++) {
					final int texture_pixel = pixels[(sx >> 16) + (sy >> 16) * width];
					if (texture_pixel != 0) {
						Raster2.pixels[destIdx++] = texture_pixel;
					} else {
						destIdx++;
					}
					// Moving right on screen steps (cos, -sin) in the texture; the row update
					// below steps (sin, cos) for moving down.
					sx += cosScaled;
					sy -= sinScaled;
				}
				srcXStart += sinScaled;
				srcYStart += cosScaled;
				destRow += canvasWidth;
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * Same clipping as drawAlpha; zero pixels are skipped.
	 */
	final void drawSprite(int x, int y) {
		x += offsetX;
		y += offsetY;
		int dst = x + y * canvasWidth;
		int srcIdx = 0;
		int h = height;
		int w = width;
		int dstStep = canvasWidth - w;
		int srcStep = 0;

		if (y < clipTop) {
			final int excess = clipTop - y;
			h -= excess;
			y = clipTop;
			srcIdx += excess * w;
			dst += excess * canvasWidth;
		}

		if (y + h > clipBottom) {
			h -= y + h - clipBottom;
		}

		if (x < clipLeft) {
			final int excess = clipLeft - x;
			w -= excess;
			x = clipLeft;
			srcIdx += excess;
			dst += excess;
			srcStep += excess;
			dstStep += excess;
		}

		if (x + w > clipRight) {
			final int excess = x + w - clipRight;
			w -= excess;
			srcStep += excess;
			dstStep += excess;
		}

		if (w > 0 && h > 0) {
			blitTransparent(Raster2.pixels, pixels, 0, srcIdx, dst, w, h, dstStep, srcStep);
		}
	}

	/**
	 * Stretches the full frame to dstWidth by dstHeight at (x, y), skipping zero pixels; stepX and
	 * stepY are 16.16 texels of the full frame per destination pixel, so a trimmed box keeps its
	 * place in the stretched frame.
	 */
	final void drawScaled(int x, int y, int dstWidth, int dstHeight) {
		if (dstWidth <= 0 || dstHeight <= 0) {
			return;
		}

		final int srcWidth = width;
		final int srcHeight = height;
		int srcXFrac = 0;
		int srcYFrac = 0;
		final int fw = fullWidth;
		final int fh = fullHeight;
		final int stepX = (fw << 16) / dstWidth;
		final int stepY = (fh << 16) / dstHeight;

		// Destination columns over the empty margin left of the trimmed box are skipped by moving
		// x, and srcXFrac keeps how far into the box the first drawn column lands. Example:
		// fullWidth 20 and dstWidth 40 give stepX 32768; offsetX 3 skips (196608 + 32767) / 32768
		// = 6 columns with srcXFrac 0.
		if (offsetX > 0) {
			final int skip = ((offsetX << 16) + stepX - 1) / stepX;
			x += skip;
			srcXFrac += skip * stepX - (offsetX << 16);
		}

		if (offsetY > 0) {
			final int skip = ((offsetY << 16) + stepY - 1) / stepY;
			y += skip;
			srcYFrac += skip * stepY - (offsetY << 16);
		}

		// Draw only the columns that sample the trimmed box: width 10 in the example gives (655360
		// - 0 + 32767) / 32768 = 20.
		if (srcWidth < fw) {
			dstWidth = ((srcWidth << 16) - srcXFrac + stepX - 1) / stepX;
		}

		if (srcHeight < fh) {
			dstHeight = ((srcHeight << 16) - srcYFrac + stepY - 1) / stepY;
		}

		int dst = x + y * canvasWidth;
		int dstStep = canvasWidth - dstWidth;

		// Clipping counts destination pixels; top and left cuts advance the source position by one
		// step per pixel removed.
		if (y + dstHeight > clipBottom) {
			dstHeight -= y + dstHeight - clipBottom;
		}

		if (y < clipTop) {
			final int excess = clipTop - y;
			dstHeight -= excess;
			dst += excess * canvasWidth;
			srcYFrac += stepY * excess;
		}

		if (x + dstWidth > clipRight) {
			final int excess = x + dstWidth - clipRight;
			dstWidth -= excess;
			dstStep += excess;
		}

		if (x < clipLeft) {
			final int excess = clipLeft - x;
			dstWidth -= excess;
			dst += excess;
			srcXFrac += stepX * excess;
			dstStep += excess;
		}

		blitScaled(Raster2.pixels, pixels, 0, srcXFrac, srcYFrac, dst, dstStep, dstWidth, dstHeight, stepX, stepY, srcWidth);
	}

	/**
	 * Same rotated mapping as drawRotated, with angle divided by 326.11 to give radians, but row r
	 * fills only rowLengths[r] pixels starting rowOffsets[r] columns in and copies zero texels
	 * too; both arrays need at least h entries.
	 */
	final void drawWave(final int x, final int y, final int w, final int h, final int centerX, final int centerY, final int angle, final int scale, final int[] rowOffsets, final int[] rowLengths) {
		try {
			final int halfW = -w / 2;
			final int halfH = -h / 2;
			final int sinFix = (int)(Math.sin(angle / 326.11d) * 65536d);
			final int cosFix = (int)(Math.cos(angle / 326.11d) * 65536d);
			final int sinScaled = sinFix * scale >> 8;
			final int cosScaled = cosFix * scale >> 8;
			int srcXStart = (centerX << 16) + (halfH * sinScaled + halfW * cosScaled);
			int srcYStart = (centerY << 16) + (halfH * cosScaled - halfW * sinScaled);
			int destRow = y * canvasWidth + x;
			for (int row = 0; row < h; row++) {
				final int offset = rowOffsets[row];
				int dst = destRow + offset;
				// Advance the texture start by the row's offset so the span samples what it would
				// in a full-width row.
				int sx = srcXStart + cosScaled * offset;
				int sy = srcYStart - sinScaled * offset;
				for (int col = -rowLengths[row]; col < 0; col++) {
					Raster2.pixels[dst++] = pixels[(sx >> 16) + (sy >> 16) * width];
					sx += cosScaled;
					sy -= sinScaled;
				}
				srcXStart += sinScaled;
				srcYStart += cosScaled;
				destRow += canvasWidth;
			}

		} catch (final Exception e) {
		}
	}

	/**
	 * Placement and clipping match drawScaled; pixels are then blended with alpha as in
	 * blitScaledBlended.
	 */
	final void drawScaledBlended(int x, int y, int dstWidth, int dstHeight, final int alpha) {
		if (dstWidth <= 0 || dstHeight <= 0) {
			return;
		}

		final int srcWidth = width;
		final int srcHeight = height;
		int srcXFrac = 0;
		int srcYFrac = 0;
		final int fw = fullWidth;
		final int fh = fullHeight;
		final int stepX = (fw << 16) / dstWidth;
		final int stepY = (fh << 16) / dstHeight;

		if (offsetX > 0) {
			final int skip = ((offsetX << 16) + stepX - 1) / stepX;
			x += skip;
			srcXFrac += skip * stepX - (offsetX << 16);
		}

		if (offsetY > 0) {
			final int skip = ((offsetY << 16) + stepY - 1) / stepY;
			y += skip;
			srcYFrac += skip * stepY - (offsetY << 16);
		}

		if (srcWidth < fw) {
			dstWidth = ((srcWidth << 16) - srcXFrac + stepX - 1) / stepX;
		}

		if (srcHeight < fh) {
			dstHeight = ((srcHeight << 16) - srcYFrac + stepY - 1) / stepY;
		}

		int dst = x + y * canvasWidth;
		int dstStep = canvasWidth - dstWidth;

		if (y + dstHeight > clipBottom) {
			dstHeight -= y + dstHeight - clipBottom;
		}

		if (y < clipTop) {
			final int excess = clipTop - y;
			dstHeight -= excess;
			dst += excess * canvasWidth;
			srcYFrac += stepY * excess;
		}

		if (x + dstWidth > clipRight) {
			final int excess = x + dstWidth - clipRight;
			dstWidth -= excess;
			dstStep += excess;
		}

		if (x < clipLeft) {
			final int excess = clipLeft - x;
			dstWidth -= excess;
			dst += excess;
			srcXFrac += stepX * excess;
			dstStep += excess;
		}

		blitScaledBlended(Raster2.pixels, pixels, 0, srcXFrac, srcYFrac, dst, dstStep, dstWidth, dstHeight, stepX, stepY, srcWidth, alpha);
	}

	/**
	 * Makes these pixels the target that Raster2 draws into.
	 */
	final void prepare() {
		Raster2.bindBuffer(pixels, width, height);
	}
}
