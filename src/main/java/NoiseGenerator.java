/**
 * The height of plane-0 tiles that the terrain file leaves to the client: smooth value noise
 * over three scales (HuffmanCodec.interpolateHeight), mapped to 10..60.
 */
final class NoiseGenerator {

	/**
	 * The noise height at tile (x, y); the caller stores -8 times it as the tile height.
	 */
	static final int calculate(int x, boolean check, int y) {
		try {
			// Coarse, medium and fine octaves, each weighted half the one before; the offsets
			// keep the three from sampling the same noise.
			int value = HuffmanCodec.interpolateHeight(x + 52711, y + 17389, 1, 4) - 128;
			// The subtraction comes before the shift, so each octave is centred on 0 before it is
			// halved or quartered.
			value += HuffmanCodec.interpolateHeight(x + 8191, y + 40503, 1, 2) - 128 >> 1;
			value += HuffmanCodec.interpolateHeight(x, y, 1, 1) - 128 >> 2;
			// E.g. a sum of 50 gives 15 + 35 = 50, and a sum of 0 gives 35; the result is then
			// clamped to 10..60.
			value = (int) (value * 0.3d) + 35;
			if (value < 10)
				value = 10;
			else if (value > 60)
				value = 60;
			return value;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, "NoiseGenerator.calculate(" + x + ',' + check + ',' + y + ')');
		}
	}
}
