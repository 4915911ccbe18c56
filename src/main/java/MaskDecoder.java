/**
 * Reads the update blocks of the player update packet.
 */
final class MaskDecoder {

	/**
	 * For each player flagged by the movement part, reads its update mask and the blocks it
	 * names (appearance, animation, chat, facing, hits, ...).
	 */
	static final void decode(int check) {
		throw new UnsupportedOperationException(
				"issue 8: read each flagged player's update mask and its blocks (appearance, animation, spot animation, chat, facing, hits)");
	}
}
