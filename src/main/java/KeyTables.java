import java.awt.event.KeyEvent;

/**
 * Key code tables and the ring of key press and release events.
 */
final class KeyTables {

	/**
	 * A resource cache dropped when the title screen's resources are unloaded.
	 */
	static PendingQueue cache;

	/**
	 * Key events, 128 slots: a key code for a press, its complement for a release.
	 */
	static int[] eventQueue = new int[128];

	/**
	 * The game's key code for each AWT key code, -1 for keys the game does not use: 80 tab,
	 * 84 enter, 85 backspace, 96 to 99 the arrows left, right, up, down.
	 */
	static int[] keyCodeMap = new int[256];

	static {
		// Every code starts at -1, so only the seven keys set below reach the game.
		for (int i = 0; i < keyCodeMap.length; i++)
			keyCodeMap[i] = -1;
		keyCodeMap[KeyEvent.VK_TAB] = 80;
		keyCodeMap[KeyEvent.VK_ENTER] = 84;
		keyCodeMap[KeyEvent.VK_BACK_SPACE] = 85;
		keyCodeMap[KeyEvent.VK_LEFT] = 96;
		keyCodeMap[KeyEvent.VK_RIGHT] = 97;
		keyCodeMap[KeyEvent.VK_UP] = 98;
		keyCodeMap[KeyEvent.VK_DOWN] = 99;
	}
}
