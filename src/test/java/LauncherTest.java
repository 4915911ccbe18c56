import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.net.URL;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LauncherTest {

	@Rule
	public TemporaryFolder cache = new TemporaryFolder();

	/**
	 * The launcher shows the shell and its loop ticks; closing the window (what its listener does
	 * before the exit: stop, destroy) ends the loop, takes the listeners off the canvas and
	 * releases the static state.
	 */
	@Test
	public void launcherStartsTheShellAndClosingItsWindowReleasesIt() throws Exception {
		// Must be set before the launch so the cache goes to the temporary folder.
		System.setProperty("client.cachedir", cache.getRoot().getPath());
		client applet = Launcher.launch(new URL("http://localhost/"));
		try {
			// The loop starts once the shell has started up (slower on a busy machine).
			for (int wait = 0; wait < 200 && GameState.cycle == 0; wait++)
				Thread.sleep(100L);
			int start = GameState.cycle;
			Thread.sleep(500L);
			// 50 ticks a second.
			assertTrue(GameState.cycle - start >= 15);
			assertTrue(applet.getCodeBase().toString().startsWith("http://localhost"));
			assertTrue(GameShell.frame.isShowing());
			Canvas canvas = PendingQueue.gameCanvas;
			assertEquals(1, canvas.getKeyListeners().length);
			assertNotNull(Model.sinTable);

			applet.stop();
			applet.destroy();
			int stopped = GameState.cycle;
			Thread.sleep(100L);
			// The cycle must not move once the applet is stopped: the loop has ended.
			assertEquals(stopped, GameState.cycle);
			assertEquals(0, canvas.getKeyListeners().length);
			assertEquals(0, canvas.getMouseListeners().length);
			assertEquals(0, canvas.getFocusListeners().length);
			assertNull(IntHashMap.menuState);
			assertNull(MapLoader.ticker);
			assertNull(Model.sinTable);
		} finally {
			// Disposed even when an assertion fails, so no window is left open.
			GameShell.frame.dispose();
		}
	}
}
