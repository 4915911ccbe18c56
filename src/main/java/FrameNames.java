/**
 * Name of the second left border sprite of the game frame.
 */
final class FrameNames {

	/**
	 * A constant label, made once when the class is first used.
	 */
	static StringNode borderName = TextFactory.create(0, "backleft2");
}
