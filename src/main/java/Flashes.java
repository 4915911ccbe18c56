/**
 * Chat colour prefix 7.
 */
final class Flashes {

	/**
	 * Copied once, when this class is initialised.
	 */
	static StringNode secondaryFlashLabel = PacketHandler.secondaryFlashLabel;
}
