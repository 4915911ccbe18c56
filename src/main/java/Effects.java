/**
 * Palettes of the title screen flames.
 */
final class Effects {

	/** The blue flame palette (256 colours). */
	static int[] bluePalette;
}
