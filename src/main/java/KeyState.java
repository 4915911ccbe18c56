/**
 * Keyboard state and the selected side-panel tab.
 */
final class KeyState {

	/**
	 * Write index of the key event ring KeyTables.eventQueue; -1 while recording is off (after
	 * focus is lost).
	 */
	static int eventIndex;

	/**
	 * Key code of the key taken last from the typed-key queue: 80 tab, 84 enter, 85 backspace.
	 */
	static int modifier;

	/**
	 * GameState.cycle when an inventory last changed.
	 */
	static int lastItemUpdate;

	/**
	 * Set to 3 when an item of type 16 is selected.
	 */
	static int mode;

	/**
	 * The side-panel tab shown, 0 to 13.
	 */
	static int selectedTab = 3;
}
