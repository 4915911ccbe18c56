/**
 * Texts of chat prefixes and component buttons.
 */
final class Labels {

	/**
	 * Chat colour prefix number 1.
	 */
	static StringNode activeLabel = AudioResampler.redLabel;

	/**
	 * Chat effect number 1.
	 */
	static StringNode waveLabel = AudioResampler.waveTag;

	/**
	 * Default tooltip of toggle buttons (component types 4 and 5).
	 */
	static StringNode itemOption = TextFactory.create(0, "Select");
}
