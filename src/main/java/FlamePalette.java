/**
 * The 256 colours the title screen flames are drawn with, blended from the base palettes.
 */
final class FlamePalette {

	/**
	 * Indexed by flame intensity, 0-255.
	 */
	static int[] colors = new int[256];
}
