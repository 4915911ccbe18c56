/**
 * How the current map was built: true when it is assembled from template chunks (the dynamic
 * region packet), false when it is made of whole regions.
 */
final class MapMode {

	/**
	 * True only for a map built by the dynamic region packet; whole-region loads leave it false.
	 */
	static boolean useTemplates;
}
