/**
 * The base flame palette of the title screen, 256 colours.
 */
final class BasePalette {
	static int[] colors;
}
