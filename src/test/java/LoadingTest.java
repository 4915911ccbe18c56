import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;

public class LoadingTest {

	@Test
	public void fetchesAndStoresThenASecondStartReadsTheCache() throws Exception {
		StandIns.startUpdateServer();
		try {
			start();
			// The disk worker has stored everything once it has made an idle pass (it counts
			// pendingLoads down from 600 only when its queue is empty).
			StandIns.waitFor(() -> {
				// Read under the worker's lock, since the worker thread writes pendingLoads.
				synchronized (AnimationLoader.lock) {
					return MapRenderer.pendingLoads < 600;
				}
			});
			int served = StandIns.update.served.get();
			assertTrue(served > 13);
			assertTrue(new File(StandIns.cache.getRoot(), "main_file_cache.dat2").length() > 0);
			// Second start against the cache that is now filled.
			start();
			StandIns.waitFor(() -> LoadingStages.archives[8].fetch(0));
			// Nothing new was served: the second start read everything from the cache.
			assertEquals(served, StandIns.update.served.get());
		} finally {
			StandIns.stop();
		}
	}

	/** Starts the client and runs its ticks until the title screen (state 10). */
	private static void start() throws Exception {
		client program = new client();
		program.startUp();
		StandIns.waitFor(() -> {
			// This test has no game loop thread, so ticks are driven here until the title screen.
			program.processTick();
			return LoginState.stage == 10;
		});
	}
}
