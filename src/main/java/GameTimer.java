/**
 * Paces the game loop: waitForFrame sleeps and says how many frames are due.
 */
abstract class GameTimer {

	abstract void resetTimer(byte flag);

	/**
	 * Returns how many frames of frameLength ms are due. GameShell passes 1, 20 and 0.
	 */
	abstract int waitForFrame(int minSleep, int frameLength, int frames);

	abstract void restartTiming(byte flag);
}
