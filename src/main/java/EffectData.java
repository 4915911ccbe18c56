/**
 * A 128x256 work buffer of the title screen flames.
 */
final class EffectData {

	/**
	 * Swapped with Scene.flameHeat every tick, so the two arrays alternate roles.
	 */
	static int[] buffer;
}
