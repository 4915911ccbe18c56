/**
 * Draws into a shared software frame buffer: pixels holds packed 0xRRGGBB ints row by row,
 * canvasWidth apart, and every drawing routine except clearPixels touches only the clip rectangle
 * [clipLeft, clipRight) x [clipTop, clipBottom). bindBuffer must run first to set the target
 * array, its size and a full clip; setClip, getClip and restoreClip narrow or save and restore
 * that rectangle around nested drawing. Solid routines write the colour, while the blend routines
 * mix it with the existing pixel by an alpha out of 256. All drawing state is static.
 */
class Raster2 extends Buffer {

	public Raster2() {
	}

	/**
	 * Blends colour l over a column of k pixels starting at (i, j) with alpha i1 out of 256: each
	 * channel becomes (colour * i1 + old * (256 - i1)) >> 8, so red 255 over black at alpha 128
	 * gives 127. A column outside the clip is skipped and the run is trimmed to the clip's top and
	 * bottom.
	 */
	private static final void blendVerticalLine(int i, int j, int k, int l,
			int i1) {
		if (i < clipLeft || i >= clipRight)
			return;
		if (j < clipTop) {
			k -= clipTop - j;
			j = clipTop;
		}
		if (j + k > clipBottom)
			k = clipBottom - j;
		int j1 = 256 - i1;
		int k1 = (l >> 16 & 0xff) * i1;
		int l1 = (l >> 8 & 0xff) * i1;
		int i2 = (l & 0xff) * i1;
		int j2 = i + j * canvasWidth;
		for (int k2 = 0; k2 < k; k2++) {
			int l2 = ((k1 + (pixels[j2] >> 16 & 0xff) * j1) >> 8 << 16)
					+ ((l1 + (pixels[j2] >> 8 & 0xff) * j1) >> 8 << 8)
					+ ((i2 + (pixels[j2] & 0xff) * j1) >> 8);
			pixels[j2] = l2;
			j2 += canvasWidth;
		}
	}

	/**
	 * Row counterpart of blendVerticalLine: k pixels rightwards from (i, j), trimmed to the clip's
	 * left and right edges.
	 */
	private static final void blendHorizontalLine(int i, int j, int k, int l,
			int i1) {
		if (j < clipTop || j >= clipBottom)
			return;
		if (i < clipLeft) {
			k -= clipLeft - i;
			i = clipLeft;
		}
		if (i + k > clipRight)
			k = clipRight - i;
		int j1 = 256 - i1;
		int k1 = (l >> 16 & 0xff) * i1;
		int l1 = (l >> 8 & 0xff) * i1;
		int i2 = (l & 0xff) * i1;
		int j2 = i + j * canvasWidth;
		for (int k2 = 0; k2 < k; k2++) {
			int l2 = ((k1 + (pixels[j2] >> 16 & 0xff) * j1) >> 8 << 16)
					+ ((l1 + (pixels[j2] >> 8 & 0xff) * j1) >> 8 << 8)
					+ ((i2 + (pixels[j2] & 0xff) * j1) >> 8);
			pixels[j2++] = l2;
		}
	}

	/**
	 * Draws a solid line from (i, j) to (k, l) in colour i1, both ends included. Horizontal and
	 * vertical lines go to the fast routines; otherwise the ends are swapped when the deltas sum
	 * negative, so the longer axis is stepped upwards, and the other coordinate is tracked in
	 * 16.16 fixed point.
	 */
	static final void drawLine(int i, int j, int k, int l, int i1) {
		int j1 = k - i;
		int k1 = l - j;
		if (k1 == 0) {
			if (j1 >= 0)
				fillHorizontalLine(i, j, j1 + 1, i1);
			else
				fillHorizontalLine(i + j1, j, -j1 + 1, i1);
			return;
		}
		if (j1 == 0) {
			if (k1 >= 0)
				drawVerticalLine(i, j, k1 + 1, i1);
			else
				drawVerticalLine(i, j + k1, -k1 + 1, i1);
			return;
		}
		if (j1 + k1 < 0) {
			i += j1;
			j1 = -j1;
			j += k1;
			k1 = -k1;
		}
		if (j1 > k1) {
			// Starts half a pixel in (32768) so >> 16 rounds to the nearest row. From (0, 0) to
			// (4, 2) the slope is 0.5 and the rows come out 0, 1, 1, 2, 2.
			int l1 = j << 16;
			l1 += 32768;
			int l2 = (int) Math.floor((double) (k1 << 16) / j1 + 0.5D);
			int l3 = i + j1;
			// Advances the minor coordinate by the slope for each column skipped at the left clip
			// edge; rows outside the clip are tested per pixel.
			if (i < clipLeft) {
				l1 += l2 * (clipLeft - i);
				i = clipLeft;
			}
			if (l3 >= clipRight)
				l3 = clipRight - 1;
			for (; i <= l3; i++) {
				int l4 = l1 >> 16;
				if (l4 >= clipTop && l4 < clipBottom)
					pixels[i + l4 * canvasWidth] = i1;
				l1 += l2;
			}

			return;
		} else {
			int i2 = i << 16;
			i2 += 32768;
			int i3 = (int) Math.floor((double) (j1 << 16) / k1 + 0.5D);
			int i4 = j + k1;
			if (j < clipTop) {
				i2 += i3 * (clipTop - j);
				j = clipTop;
			}
			if (i4 >= clipBottom)
				i4 = clipBottom - 1;
			for (; j <= i4; j++) {
				int i5 = i2 >> 16;
				if (i5 >= clipLeft && i5 < clipRight)
					pixels[i5 + j * canvasWidth] = i1;
				i2 += i3;
			}

			return;
		}
	}

	/**
	 * Blended outline of a k by l rectangle at (i, j); the sides skip the top and bottom rows so
	 * the corners are not blended twice.
	 */
	static final void drawRectOutline(int i, int j, int k, int l, int i1,
			int j1) {
		blendHorizontalLine(i, j, k, i1, j1);
		blendHorizontalLine(i, j + l - 1, k, i1, j1);
		if (l >= 3) {
			blendVerticalLine(i, j + 1, l - 2, i1, j1);
			blendVerticalLine(i + k - 1, j + 1, l - 2, i1, j1);
		}
	}

	/**
	 * Solid fill of a k by l rectangle at (i, j), clipped on all four sides; j1 is the step from
	 * the end of one row to the start of the next.
	 */
	static final void fillRect(int i, int j, int k, int l, int i1) {
		if (i < clipLeft) {
			k -= clipLeft - i;
			i = clipLeft;
		}
		if (j < clipTop) {
			l -= clipTop - j;
			j = clipTop;
		}
		if (i + k > clipRight)
			k = clipRight - i;
		if (j + l > clipBottom)
			l = clipBottom - j;
		int j1 = canvasWidth - k;
		int k1 = i + j * canvasWidth;
		for (int l1 = -l; l1 < 0; l1++) {
			for (int i2 = -k; i2 < 0; i2++)
				pixels[k1++] = i1;

			k1 += j1;
		}

	}

	/**
	 * Blended fill with the same clipping and row stepping as fillRect and the per-channel mix of
	 * blendVerticalLine.
	 */
	static final void blendRectangle(int i, int j, int k, int l, int i1, int j1) {
		if (i < clipLeft) {
			k -= clipLeft - i;
			i = clipLeft;
		}
		if (j < clipTop) {
			l -= clipTop - j;
			j = clipTop;
		}
		if (i + k > clipRight)
			k = clipRight - i;
		if (j + l > clipBottom)
			l = clipBottom - j;
		int k1 = 256 - j1;
		int l1 = (i1 >> 16 & 0xff) * j1;
		int i2 = (i1 >> 8 & 0xff) * j1;
		int j2 = (i1 & 0xff) * j1;
		int k2 = canvasWidth - k;
		int l2 = i + j * canvasWidth;
		for (int i3 = 0; i3 < l; i3++) {
			for (int j3 = -k; j3 < 0; j3++) {
				int k3 = ((l1 + (pixels[l2] >> 16 & 0xff) * k1) >> 8 << 16)
						+ ((i2 + (pixels[l2] >> 8 & 0xff) * k1) >> 8 << 8)
						+ ((j2 + (pixels[l2] & 0xff) * k1) >> 8);
				pixels[l2++] = k3;
			}

			l2 += k2;
		}

	}

	static final void fillHorizontalLine(int i, int j, int k, int l) {
		if (j < clipTop || j >= clipBottom)
			return;
		if (i < clipLeft) {
			k -= clipLeft - i;
			i = clipLeft;
		}
		if (i + k > clipRight)
			k = clipRight - i;
		int i1 = i + j * canvasWidth;
		for (int j1 = 0; j1 < k; j1++)
			pixels[i1 + j1] = l;

	}

	static final void drawVerticalLine(int i, int j, int k, int l) {
		if (i < clipLeft || i >= clipRight)
			return;
		if (j < clipTop) {
			k -= clipTop - j;
			j = clipTop;
		}
		if (j + k > clipBottom)
			k = clipBottom - j;
		int i1 = i + j * canvasWidth;
		for (int j1 = 0; j1 < k; j1++)
			pixels[i1 + j1 * canvasWidth] = l;

	}

	static final void drawRect(int i, int j, int k, int l, int i1) {
		fillHorizontalLine(i, j, k, i1);
		fillHorizontalLine(i, j + l - 1, k, i1);
		drawVerticalLine(i, j, l, i1);
		drawVerticalLine(i + k - 1, j, l, i1);
	}

	/**
	 * Zeroes the whole canvas eight pixels at a time, stopping 7 short of the end so a batch never
	 * runs past it, then clears the rest singly: for 20 pixels the batches cover 0..15 and the
	 * tail 16..19.
	 */
	static final void clearPixels() {
		int i = 0;
		int j = canvasWidth * canvasHeight - 7;
		while (i < j) {
			pixels[i++] = 0;
			pixels[i++] = 0;
			pixels[i++] = 0;
			pixels[i++] = 0;
			pixels[i++] = 0;
			pixels[i++] = 0;
			pixels[i++] = 0;
			pixels[i++] = 0;
		}
		j += 7;
		while (i < j)
			pixels[i++] = 0;
	}

	static final void bindBuffer(int pixels[], int width, int height) {
		Raster2.pixels = pixels;
		canvasWidth = width;
		canvasHeight = height;
		setClip(0, 0, width, height);
	}

	public static void releasePixels() {
		pixels = null;
	}

	/**
	 * Clamps the rectangle to the canvas before storing it; right and bottom are exclusive.
	 */
	static final void setClip(int i, int j, int k, int l) {
		if (i < 0)
			i = 0;
		if (j < 0)
			j = 0;
		if (k > canvasWidth)
			k = canvasWidth;
		if (l > canvasHeight)
			l = canvasHeight;
		clipLeft = i;
		clipTop = j;
		clipRight = k;
		clipBottom = l;
	}

	static final void resetClip() {
		clipLeft = 0;
		clipTop = 0;
		clipRight = canvasWidth;
		clipBottom = canvasHeight;
	}

	/**
	 * Saves the clip as {left, top, right, bottom} into a caller's array of at least four ints,
	 * the layout restoreClip reads back.
	 */
	static final void getClip(int ai[]) {
		ai[0] = clipLeft;
		ai[1] = clipTop;
		ai[2] = clipRight;
		ai[3] = clipBottom;
	}

	static final void restoreClip(int ai[]) {
		clipLeft = ai[0];
		clipTop = ai[1];
		clipRight = ai[2];
		clipBottom = ai[3];
	}

	static int clipLeft;
	static int clipTop = 0;
	static int clipRight = 0;
	static int clipBottom = 0;
	static int[] pixels;
	static int canvasWidth;
	static int canvasHeight;

}
