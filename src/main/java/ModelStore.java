/**
 * A cache emptied with the other model caches, and the title flames' current palette.
 */
final class ModelStore {

	/**
	 * The palette the title flames are drawn with (256 colours), blended from the red, green and
	 * blue palettes.
	 */
	static int[] blendPalette;

	/**
	 * A cache that is emptied together with the other model caches.
	 */
	static PendingQueue cache = new PendingQueue(50);
}
