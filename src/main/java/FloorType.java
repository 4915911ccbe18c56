/**
 * A floor type: an underlay (config group 1) or an overlay (config group 4), file = id. The file is
 * a list of opcodes ending in 0: 1 = u24 colour (RGB), 2 = u8 texture, 7 = u24 minimap colour.
 */
final class FloorType {

	static final int UNDERLAY_GROUP = 1;
	static final int OVERLAY_GROUP = 4;

	private static final java.util.HashMap<Integer, FloorType> cache = new java.util.HashMap<>();

	/** Colour as RGB, and as 16-bit HSL (6 bits hue, 3 saturation, 7 lightness). */
	int rgb;
	int hue;
	int saturation;
	int lightness;
	int hsl;
	/** Texture id, -1 for none. */
	int texture = -1;
	/** The colour on the minimap (RGB), -1 to use rgb. */
	int minimapRgb = -1;

	/**
	 * The type id of group (UNDERLAY_GROUP or OVERLAY_GROUP); while its file is not there, a
	 * black type that is not kept.
	 */
	static FloorType get(int group, int id) {
		// The group sits in the top 16 bits, so equal ids of the two groups do not collide.
		// Example: group 4, id 10 gives 0x4000A.
		Integer key = group << 16 | id;
		FloorType type = cache.get(key);
		if (type == null) {
			type = new FloorType();
			byte[] data = MapState.archive.getFile((byte) 68, group, id);
			if (data != null) {
				type.decode(new ByteReader(data));
				// Cached only when the file exists, so a missing file is retried on the next call.
				cache.put(key, type);
			}
		}
		return type;
	}

	private void decode(ByteReader reader) {
		for (int opcode; (opcode = reader.readUnsignedByte(-1025)) != 0;) {
			if (opcode == 1)
				rgb = reader.readMediumSigned((byte) -128) & 0xffffff;
			else if (opcode == 2)
				texture = reader.readUnsignedByte(-1025);
			else if (opcode == 7)
				minimapRgb = reader.readMediumSigned((byte) -128) & 0xffffff;
		}
		// Dividing by 256 keeps every channel below 1.0. A channel of 255 gives about 0.996.
		double r = (rgb >> 16 & 0xff) / 256.0, g = (rgb >> 8 & 0xff) / 256.0, b = (rgb & 0xff) / 256.0;
		double max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
		double l = (max + min) / 2, s = 0, h = 0;
		if (max != min) {
			double d = max - min;
			s = l < 0.5 ? d / (max + min) : d / (2 - max - min);
			h = max == r ? (g - b) / d : max == g ? 2 + (b - r) / d : 4 + (r - g) / d;
			h /= 6;
			// Moves negative hues, where blue exceeds green under a red maximum, into 0-1.
			if (h < 0)
				h += 1;
		}
		hue = (int) (h * 256);
		saturation = (int) (s * 256);
		lightness = (int) (l * 256);
		hsl = pack(hue, saturation, lightness);
	}

	/** Packs hue, saturation and lightness (0-255 each) into the 16-bit HSL of the rasterizer. */
	static int pack(int hue, int saturation, int lightness) {
		// Brighter colours lose saturation in steps. Example: lightness 250 keeps 1/16 of it.
		if (lightness > 243)
			saturation >>= 4;
		else if (lightness > 217)
			saturation >>= 3;
		else if (lightness > 192)
			saturation >>= 2;
		else if (lightness > 179)
			saturation >>= 1;
		// Example: hue 255, saturation 255, lightness 128 gives 63 << 10 | 7 << 7 | 64 = 65472.
		return (hue & 0xff) / 4 << 10 | Math.min(saturation, 255) / 32 << 7 | Math.min(lightness, 255) / 2;
	}
}
