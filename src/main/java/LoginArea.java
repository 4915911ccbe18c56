/**
 * The title screen's login box panel and the flame seed.
 */
final class LoginArea {

	/**
	 * The panel behind the login box, 360x132 at (202, 371).
	 */
	static BaseSprite upperBox;

	/**
	 * Seeds the title flames. With runes null it fills the cooling map (MusicState.workBuffer,
	 * 128x256, values 0 to 2) with smoothed random noise; otherwise it stamps the rune image's
	 * shape into the fuel map (EffectBuffers.buffer) near the bottom of the fire, at full heat, to
	 * burn away over the next ticks.
	 */
	static final void init(IndexedSprite runes, int check) {
		int[] cool = MusicState.workBuffer;
		int[] fuel = EffectBuffers.buffer;
		if (runes == null) {
			int[] noise = new int[32768];
			for (int i = 0; i < 32768; i++)
				noise[i] = (int) (Math.random() * 256);
			// Blur the noise into soft blobs, wrapping at the edges so the map tiles as it
			// scrolls.
			for (int pass = 0; pass < 6; pass++) {
				for (int i = 0; i < 32768; i++) {
					int x = i & 127;
					// Neighbours wrap: x ± 1 stays inside the 128-wide row, and ± 128 wraps over
					// all 32768 cells (256 rows).
					int row = i & ~127;
					// The centre counts twice and each of the four neighbours once, and the sum is
					// divided by 6, so values stay in 0 to 255.
					cool[i] = (noise[i] * 2 + noise[row | x + 1 & 127] + noise[row | x - 1 & 127]
							+ noise[i + 128 & 32767] + noise[i - 128 & 32767]) / 6;
				}
				System.arraycopy(cool, 0, noise, 0, 32768);
			}
			int min = 255;
			int max = 0;
			for (int i = 0; i < 32768; i++) {
				min = Math.min(min, noise[i]);
				max = Math.max(max, noise[i]);
			}
			for (int i = 0; i < 32768; i++)
				cool[i] = (noise[i] - min) * 3 / (max - min + 1);
			return;
		}
		int left = 64 - runes.width / 2;
		// The stamp's bottom edge sits at row 236, which is 20 rows above the bottom of the
		// 256-row map.
		int top = 236 - runes.height;
		for (int y = 0; y < runes.height; y++)
			for (int x = 0; x < runes.width; x++) {
				int fx = left + x;
				int fy = top + y;
				// Pixels outside the map are clipped, and pixels of 0 leave the fuel as it was.
				if (fx >= 0 && fx < 128 && fy >= 0 && fy < 256 && runes.pixels[x + y * runes.width] != 0)
					fuel[fx + fy * 128] = 255;
			}
	}
}
