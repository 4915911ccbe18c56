/**
 * Input statics of the chat box and the mouse.
 */
final class InputFlags {

	/**
	 * True while the chat box prompt (friend, ignore or message name and text) takes the typed
	 * keys instead of the chat line.
	 */
	static boolean dirty;

	/**
	 * The mouse button held down, copied once per tick from the listener's value: 0 none, 1 left,
	 * 2 right.
	 */
	static int setCount;
}
