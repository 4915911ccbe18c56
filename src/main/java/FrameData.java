/**
 * Chat colour prefix 0 and an input value copied by ClientStateHandler.saveState.
 */
final class FrameData {

	/** Chat colour prefix 0. */
	static StringNode currentLabel = RenderHelper.currentLabel;

	/** Written by the input listener; ClientStateHandler.saveState copies it. */
	static int frameTick = 0;
}
