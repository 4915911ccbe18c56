/**
 * Text of the developer command that simulates a lost connection, and a frame tick copy.
 */
final class CommandHolder {

	/**
	 * Built once when the class loads; every use shares this instance.
	 */
	static StringNode closeCommand = TextFactory.create(0, "::disconnect");

	/** FrameData.frameTick as saved by ClientStateHandler.saveState. */
	static int lastFrameTick = 0;
}
