import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import stubs.UpdateServer;

public class LoadingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fetchesAndStoresThenASecondStartReadsTheCache() throws Exception {
		UpdateServer server = new UpdateServer(new File("stubs/data"), 0);
		new Thread(server::serve).start();
		System.setProperty("client.updateport", String.valueOf(server.port()));
		System.setProperty("client.cachedir", folder.getRoot().getPath());
		try {
			start();
			// The disk worker has stored everything once it has made an idle pass (it counts
			// pendingLoads down from 600 only when its queue is empty).
			waitFor(() -> {
				synchronized (AnimationLoader.lock) {
					return MapRenderer.pendingLoads < 600;
				}
			});
			int served = server.served.get();
			assertTrue(served > 13);
			assertTrue(new File(folder.getRoot(), "main_file_cache.dat2").length() > 0);
			start();
			waitFor(() -> LoadingStages.archives[8].fetch(0));
			assertEquals(served, server.served.get());
		} finally {
			server.close();
			System.clearProperty("client.updateport");
			System.clearProperty("client.cachedir");
		}
	}

	/** Starts the client and runs its ticks until the title screen (state 10). */
	private static void start() throws Exception {
		client program = new client();
		program.startUp();
		waitFor(() -> {
			program.processTick();
			return LoginState.stage == 10;
		});
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000L;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5L);
		}
	}
}
