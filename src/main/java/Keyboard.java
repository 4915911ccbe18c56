/**
 * Which keys are held down, by the game's key code.
 */
final class Keyboard {

	static boolean[] pressed = new boolean[128];

	/**
	 * Takes the key events that the key listener queued (KeyTables.eventQueue, from its read
	 * position MapRenderer.odFlag up to KeyState.eventIndex): a press holds its key down, a release
	 * (the key's complement) lets it go. When recording stopped (eventIndex -1: the focus was lost
	 * or the ring ran full), every key is let go and recording starts again.
	 */
	static void poll() {
		synchronized (IntHashMap.menuState) {
			if (KeyState.eventIndex < 0) {
				java.util.Arrays.fill(pressed, false);
				// Moving the write position to the read position empties the queue, so no event
				// from before the reset is replayed.
				KeyState.eventIndex = MapRenderer.odFlag;
				return;
			}
			while (MapRenderer.odFlag != KeyState.eventIndex) {
				int key = KeyTables.eventQueue[MapRenderer.odFlag];
				// The queue is a ring of 128 slots; masking with 127 wraps the read position, so
				// 127 + 1 becomes 0.
				MapRenderer.odFlag = MapRenderer.odFlag + 1 & 127;
				if (key >= 0)
					pressed[key] = true;
				else
					pressed[~key] = false;
			}
		}
	}
}
