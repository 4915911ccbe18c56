/**
 * A second 128x256 work buffer of the title screen flames.
 */
final class EffectBuffers {

	/**
	 * Null until set up. The flame update reads it as the fuel map.
	 */
	static int[] buffer;
}
