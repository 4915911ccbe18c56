import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import java.awt.Canvas;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.GameServer;
import stubs.UpdateServer;

public class ChatTest {

	private static GameServer server;
	private static client game;
	private static Frame shown;
	private static final Canvas canvas = new Canvas();

	@BeforeClass
	public static void logIn() throws Exception {
		int updatePort;
		try (ServerSocket free = new ServerSocket(0)) {
			updatePort = free.getLocalPort();
		}
		System.setProperty("client.updateport", String.valueOf(updatePort));
		System.setProperty("client.cachedir", Files.createTempDirectory("chattest").toString());
		Thread update = new Thread(() -> {
			try {
				UpdateServer.main(new String[0]);
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		});
		update.setDaemon(true);
		update.start();
		server = GameServer.start(0);
		ServerConfig.port = TextStrings.bufferSize = Ports.alternate = server.port(0);
		shown = GameShell.frame;
		GameShell.frame = new Frame(); // the key listener takes keys only with a frame
		game = new client();
		game.init();
		game.startUp();
		tickUntil(() -> LoginState.stage == 10);
		client.usernameInput = TextFactory.create(0, "chatter");
		client.passwordInput = TextFactory.create(0, "secret");
		NetworkClient.resetFocus(false, 20);
		tickUntil(() -> LoginState.stage == 30 && MapRenderer.localEntity != null && MapRenderer.localEntity.displayName != null);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		GameShell.frame.dispose();
		GameShell.frame = shown;
	}

	private static void tickUntil(BooleanSupplier done) throws InterruptedException {
		for (int tick = 0; tick < 1000 && !done.getAsBoolean(); tick++) {
			game.processTick();
			Thread.sleep(20L);
		}
		assertEquals(true, done.getAsBoolean());
	}

	/** Types text, then Enter. */
	private static void enter(String text) {
		for (char ch : text.toCharArray())
			IntHashMap.menuState.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_UNDEFINED, ch));
		IntHashMap.menuState.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_ENTER, '\n'));
	}

	private static String line(int i) {
		StringNode text = BufferAllocator.messageTexts[i];
		return text == null ? null : new String(text.bytes, 0, text.length, StandardCharsets.ISO_8859_1);
	}

	@Test
	public void commandedGameMessageLandsInTheChatHistory() throws Exception {
		enter("::msg Hello from the server");
		tickUntil(() -> "Hello from the server".equals(line(0)));
		assertEquals(0, BufferAllocator.messageTypes[0]);
	}

	@Test
	public void publicChatGoesOutCodedAndComesBackAsThePlayersChat() throws Exception {
		enter("red:wave:hello THERE");
		tickUntil(() -> "Hello there".equals(line(0)));
		assertEquals(2, BufferAllocator.messageTypes[0]);
		assertSame(MapRenderer.localEntity.displayName, BufferAllocator.messageNames[0]);
		assertEquals(1, MapRenderer.localEntity.textColor);
		assertEquals(1, MapRenderer.localEntity.textEffect);
	}

	@Test
	public void addingAFriendTwiceSaysTheNameIsListedAlready() throws Exception {
		for (int time = 0; time < 2; time++) {
			ChatBox.openPrompt(1);
			enter("buddy");
			tickUntil(() -> !InputFlags.dirty);
		}
		assertEquals(1, NpcDefinition.lastAnim);
		assertEquals("Buddy is already on your friend list", line(0));
	}

	@Test
	public void brightnessVarpChangesThePalette() throws Exception {
		int[] before = Rasterizer3D.palette.clone();
		enter("::varp 166 4");
		tickUntil(() -> Ticker.clientVarps[166] == 4);
		assertNotEquals(before[1000], Rasterizer3D.palette[1000]);
	}
}
