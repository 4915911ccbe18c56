import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import org.junit.rules.TemporaryFolder;
import stubs.GameServer;
import stubs.UpdateServer;

/**
 * The stand-ins (package stubs) on free ports with the client's settings pointed at them, and a
 * client started on a new cache folder. Each test class runs in a JVM of its own, so these are
 * the class's own.
 */
final class StandIns {

	/**
	 * One cache folder for each JVM. It is created in startUpdateServer and deleted in stop.
	 */
	static final TemporaryFolder cache = new TemporaryFolder();
	static UpdateServer update;
	static GameServer server;
	static client game;

	private StandIns() {
	}

	/** Starts the update-server stand-in and points the client at it and a new cache folder. */
	static void startUpdateServer() throws IOException {
		// Port 0 lets the system pick a free port, and port() reads it back.
		update = new UpdateServer(new File("stubs/data"), 0);
		Thread serving = new Thread(update::serve);
		// A daemon thread, so the serving loop does not keep the JVM alive after the tests.
		serving.setDaemon(true);
		serving.start();
		cache.create();
		// These properties are set before start creates the client.
		System.setProperty("client.updateport", String.valueOf(update.port()));
		System.setProperty("client.cachedir", cache.getRoot().getPath());
	}

	/** Starts both stand-ins and a client, and ticks it to the title screen (state 10). */
	static client start() throws Exception {
		startUpdateServer();
		server = GameServer.start(0);
		ServerConfig.port = TextStrings.bufferSize = Ports.alternate = server.port(0);
		game = new client();
		game.setStub(new Launcher(new URL("http://localhost/")));
		game.init();
		game.startUp();
		tickUntil(() -> LoginState.stage == 10);
		return game;
	}

	/** Fills in the login form, does what its Login button does, and ticks until the state. */
	static void logIn(String name, int state) throws InterruptedException {
		// Every player logs in with the same password.
		client.usernameInput = TextFactory.create(0, name);
		client.passwordInput = TextFactory.create(0, "secret");
		NetworkClient.resetFocus(false, 20);
		tickUntil(() -> LoginState.stage == state);
	}

	/** Runs the game's ticks, 50 a second, until done (at most 1000). */
	static void tickUntil(BooleanSupplier done) throws InterruptedException {
		// 1000 ticks at 20 ms is about 20 seconds, the same limit waitFor uses, not counting the
		// time the ticks themselves take.
		for (int tick = 0; tick < 1000 && !done.getAsBoolean(); tick++) {
			game.processTick();
			Thread.sleep(20L);
		}
		// The condition is checked once more, so one that became true on the last tick still
		// passes.
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Waits up to 20 seconds for done, without ticking. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000L;
		while (!done.getAsBoolean()) {
			// Fails instead of hanging when done never becomes true.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5L);
		}
	}

	/** Presses the keys ('\n' is Enter); the key listener takes keys only with a frame. */
	static void type(String keys) {
		// stop disposes of the frame made here.
		if (GameShell.frame == null)
			GameShell.frame = new Frame();
		for (char key : keys.toCharArray())
			IntHashMap.menuState.keyPressed(new KeyEvent(GameShell.frame, KeyEvent.KEY_PRESSED, 0L, 0,
					key == '\n' ? KeyEvent.VK_ENTER : KeyEvent.VK_UNDEFINED, key));
	}

	/**
	 * Moves the mouse to (x, y) of the canvas, ticks so the menu is built there, then presses and
	 * releases the left (or right) button with a tick after each.
	 */
	static void click(int x, int y, boolean right) throws InterruptedException {
		Canvas canvas = PendingQueue.gameCanvas;
		MapLoader.ticker.mouseMoved(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0L, 0, x, y, 0, false));
		// Two cycles pass between the steps, so a tick sees each mouse event before the next
		// arrives.
		ticks(2);
		MapLoader.ticker.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0L, 0, x, y, 1, false,
				right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
		ticks(2);
		MapLoader.ticker.mouseReleased(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0L, 0, x, y, 1, false,
				right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
		ticks(2);
	}

	private static void ticks(int count) throws InterruptedException {
		// Waits on the game's cycle counter rather than on a count of processTick calls.
		int end = GameState.cycle + count;
		tickUntil(() -> GameState.cycle >= end);
	}

	static String text(StringNode node) {
		// ISO-8859-1 maps each byte to one character.
		return new String(node.bytes, 0, node.length, StandardCharsets.ISO_8859_1);
	}

	/** Stops the stand-ins, drops the frame that type made and deletes the cache folder. */
	static void stop() throws IOException {
		// server is null when only startUpdateServer ran.
		if (server != null)
			server.stop();
		update.close();
		if (GameShell.frame != null) {
			GameShell.frame.dispose();
			GameShell.frame = null;
		}
		cache.delete();
	}
}
