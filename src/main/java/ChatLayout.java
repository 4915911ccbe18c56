/**
 * Layout tables of the chat and compass area.
 */
final class ChatLayout {

	/** Width of each of the 33 rows of the compass mask. */
	static int[] compassRowWidth;
}
