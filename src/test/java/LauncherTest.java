import static org.junit.Assert.assertTrue;

import java.net.URL;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LauncherTest {

	@Rule
	public TemporaryFolder cache = new TemporaryFolder();

	@Test
	public void launcherStartsTheShellAndItsLoopTicks() throws Exception {
		System.setProperty("client.cachedir", cache.getRoot().getPath());
		client applet = Launcher.launch(new URL("http://localhost/"));
		try {
			Thread.sleep(300L);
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
