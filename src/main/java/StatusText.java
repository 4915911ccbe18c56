/**
 * Texts of the status box.
 */
final class StatusText {
	/**
	 * Shown while a region loads.
	 */
	static StringNode loadingMessage = TextFactory.create(0, "Loading the map");
}
