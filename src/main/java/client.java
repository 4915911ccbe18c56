/**
 * The game client: the applet's main class. It runs the game states on the shell's loop.
 */
public final class client extends GameShell {

	@Override
	void startUp() {
		drawLoadingBar(0, "Starting up");
	}

	@Override
	void processTick() {
		GameState.cycle++;
	}

	@Override
	void processFrame() {
	}
}
