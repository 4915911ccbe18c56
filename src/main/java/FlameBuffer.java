/**
 * Flame intensities (0-255) of the title screen fire, 128 columns by 256 rows.
 */
final class FlameBuffer {

	/**
	 * 128 x 256 entries. The index is row * 128 + column.
	 */
	static int[] intensity = new int[32768];
}
