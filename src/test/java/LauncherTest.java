import static org.junit.Assert.assertTrue;

import java.net.URL;
import org.junit.Test;

public class LauncherTest {

	@Test
	public void launcherStartsTheShellAndItsLoopTicks() throws Exception {
		client applet = Launcher.launch(new URL("http://localhost/"));
		try {
			int start = GameState.cycle;
			Thread.sleep(500L);
			// 50 ticks a second.
			assertTrue(GameState.cycle - start >= 15);
			assertTrue(applet.getCodeBase().toString().startsWith("http://localhost"));
			assertTrue(GameShell.frame.isShowing());
		} finally {
			applet.destroy();
			GameShell.frame.dispose();
		}
	}
}
