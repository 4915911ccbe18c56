/**
 * A texture: its header comes from the texture archive (group 0, file = texture id), its pixels
 * from one sprite of the sprite archive, loaded when first drawn and released when the texture
 * cache needs room.
 *
 * Header: u16 sprite group (file 0 of it), u16 average colour (HSL, 16 bits), u8 flags (bit 0:
 * opaque), u8 speed (rows the texture scrolls per game tick; 0 still).
 *
 * Pixels hold four copies of size x size texels, each a little darker than the one before;
 * Rasterizer3D picks the copy by shade.
 */
final class Texture extends Buffer {

	/** The sprite group the texels come from. */
	int spriteId;
	/** Average colour (HSL), used where the texture is not drawn. */
	int color;
	/**
	 * True when every texel is drawn (what TextureProvider.isOpaque gives); false when texels of
	 * value 0 are skipped.
	 */
	boolean transparent;
	/** Rows scrolled per game tick; 0 for a still texture. */
	int speed;
	/** The texels, or null while not loaded. */
	int[] pixels;
	/** Set when the texture was drawn since the last animation step. */
	boolean used;
	/** The size the pixels were built for (64 or 128). */
	private int size;

	Texture(ByteReader header) {
		spriteId = header.readUnsignedShortBig((byte) 97);
		color = header.readUnsignedShortBig((byte) 97);
		// Only bit 0 of the flags byte is read.
		transparent = (header.readUnsignedByte(-1025) & 1) != 0;
		speed = header.readUnsignedByte(-1025);
	}

	/**
	 * Builds the texels from the sprite at the given brightness (as Rasterizer3D.setBrightness
	 * takes it); false when the sprite is not available yet.
	 */
	final boolean load(double brightness, int size, Archive spriteArchive) {
		IndexedSprite sprite = ResourceTables.loadSprite((byte) -47, 0, spriteArchive, spriteId);
		// On false pixels stays null, so the caller can try again once the sprite is available.
		if (sprite == null || sprite.width <= 0 || sprite.height <= 0) {
			return false;
		}
		int area = size * size;
		// A copy is adjusted, so the sprite's own palette keeps its colours.
		int[] palette = new int[sprite.palette.length];
		for (int index = 0; index < palette.length; index++) {
			palette[index] = adjustBrightness(sprite.palette[index], brightness);
		}
		int[] texels = new int[area * 4];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Nearest-texel scaling: with sprite width 32 and size 64, x 63 reads source
				// column 31.
				int sourceX = x * sprite.width / size;
				int sourceY = y * sprite.height / size;
				int index = sprite.pixels[sourceX + sourceY * sprite.width] & 0xff;
				int rgb;
				// With transparent false, palette index 0 becomes 0, the value that drawing skips.
				if (index == 0 && !transparent) {
					rgb = 0;
				} else {
					rgb = palette[index];
					if (rgb == 0) {
						// 0 marks a skipped texel, so an opaque black becomes the nearest non-zero.
						rgb = 1;
					}
				}
				texels[x + y * size] = rgb;
			}
		}
		for (int index = 0; index < area; index++) {
			int rgb = texels[index];
			// The darker copies take 1/8, 1/4 and 3/8 off each channel; the masks stop bits
			// crossing into the next channel. Channel 0xff gives 0xe0, 0xc0 and 0xa1, and a
			// non-zero channel stays non-zero, so no new skipped texels appear.
			texels[index + area] = rgb - (rgb >>> 3 & 0x1f1f1f);
			texels[index + area * 2] = rgb - (rgb >>> 2 & 0x3f3f3f);
			texels[index + area * 3] = rgb - (rgb >>> 2 & 0x3f3f3f) - (rgb >>> 3 & 0x1f1f1f);
		}
		this.size = size;
		pixels = texels;
		return true;
	}

	private static int adjustBrightness(int rgb, double brightness) {
		// Each channel is raised to the power brightness; e.g. 128 at brightness 0.8 becomes
		// 0.5^0.8 x 256, about 147.
		double red = (rgb >> 16 & 0xff) / 256.0;
		double green = (rgb >> 8 & 0xff) / 256.0;
		double blue = (rgb & 0xff) / 256.0;
		int r = (int) (Math.pow(red, brightness) * 256.0);
		int g = (int) (Math.pow(green, brightness) * 256.0);
		int b = (int) (Math.pow(blue, brightness) * 256.0);
		return Math.min(r, 255) << 16 | Math.min(g, 255) << 8 | Math.min(b, 255);
	}

	/**
	 * Scrolls the texels down by speed rows for each of ticks game ticks.
	 */
	final void animate(int ticks) {
		if (pixels == null || size == 0) {
			return;
		}
		// Whole turns are dropped: speed 2 for 40 ticks at size 64 scrolls 80 % 64 = 16 rows.
		int rows = speed * ticks % size;
		if (rows == 0) {
			return;
		}
		int area = size * size;
		int shift = rows * size;
		int[] scratch = new int[area];
		for (int copy = 0; copy < 4; copy++) {
			int base = copy * area;
			for (int index = 0; index < area; index++) {
				// Each copy wraps within its own area, so the last rows reappear at the top and
				// the shading copies never mix.
				scratch[(index + shift) % area] = pixels[base + index];
			}
			// scratch is reused for every copy; each pass writes all its slots, since (index +
			// shift) % area visits every one.
			System.arraycopy(scratch, 0, pixels, base, area);
		}
	}

	/**
	 * Drops the texels; they are built again when next needed.
	 */
	final void release() {
		pixels = null;
	}
}
