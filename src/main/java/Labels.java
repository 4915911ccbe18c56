/**
 * Texts of chat prefixes and component buttons.
 */
final class Labels {

	/**
	 * Chat colour prefix number 1.
	 */
	static StringNode activeLabel = TextFactory.create(0, "red:");

	/**
	 * Chat effect number 1.
	 */
	static StringNode waveLabel = TextFactory.create(0, "wave:");

	/**
	 * Default tooltip of toggle buttons (component types 4 and 5).
	 */
	static StringNode itemOption = TextFactory.create(0, "Select");
}
