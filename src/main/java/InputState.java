/**
 * Chat redraw flag, skill experience and a few counters.
 */
final class InputState {

	/**
	 * Set when the chat area must be drawn again.
	 */
	static boolean redrawChat;

	/**
	 * Set when a scrollbar arrow was pressed with the right or middle button.
	 */
	static boolean clicked;

	static int followCount;
	static int interactCount;
	static int tradeCount;

	/**
	 * Id that menu opcode 14 makes current, with the name taken from the menu entry; -1 for
	 * none.
	 */
	static int pendingId = -1;

	/**
	 * Experience in each skill.
	 */
	static int[] skillExperience = new int[25];

	/**
	 * Value the server sends with packet 30.
	 */
	static int statusValue;

	/**
	 * Drops the type caches kept here (part of MenuOptions.resetAllCaches).
	 */
	static final void release(int check) {
		// Only the sequence and kit caches are drained here; the other caches are left to the rest
		// of MenuOptions.resetAllCaches.
		AnimationLoader.sequences.drainQueue(-1);
		ModelSource.kits.drainQueue(-1);
	}
}
