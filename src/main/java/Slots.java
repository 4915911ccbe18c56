/**
 * Text input slots and chat effect names.
 */
final class Slots {
	/**
	 * Component that holds a text input field; -1 when none.
	 */
	static int slotId = -1;
	/**
	 * Chat colour prefix 5.
	 */
	static StringNode cacheLabel = TextFactory.create(0, "white:");
}
