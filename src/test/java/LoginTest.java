import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.GameServer;
import stubs.UpdateServer;

public class LoginTest {

	private static GameServer server;
	private static client game;

	@BeforeClass
	public static void startServersAndLoad() throws Exception {
		int updatePort;
		try (ServerSocket free = new ServerSocket(0)) {
			updatePort = free.getLocalPort();
		}
		System.setProperty("client.updateport", String.valueOf(updatePort));
		System.setProperty("client.cachedir", Files.createTempDirectory("logintest").toString());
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
		game = new client();
		game.init();
		game.startUp();
		tickUntil(10);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/** Fills in the login form, does what its Login button does, and ticks until state. */
	private static void login(String name, int until) throws InterruptedException {
		client.usernameInput = TextFactory.create(0, name);
		client.passwordInput = TextFactory.create(0, "secret");
		NetworkClient.resetFocus(false, 20);
		tickUntil(until);
	}

	private static void tickUntil(int state) throws InterruptedException {
		for (int tick = 0; tick < 1000 && LoginState.stage != state; tick++) {
			game.processTick();
			Thread.sleep(20L);
		}
		assertEquals(state, LoginState.stage);
	}

	@Test
	public void loginEntersTheGameReconnectsAndPacket242LogsOut() throws Exception {
		login("tester", 30);
		Locations local = MapRenderer.localEntity;
		assertSame(PlayerList.players[2047], local);
		// A dropped connection logs in again with the reconnect block; reply 15 keeps the world.
		ClientUtil.handleDisconnect(-8455);
		assertEquals(40, LoginState.stage);
		tickUntil(30);
		assertSame(local, MapRenderer.localEntity);
		server.session("tester").send(242, new byte[0]);
		tickUntil(10);
	}

	@Test
	public void reply21ShowsTheWaitThenLogsInAgain() throws Exception {
		// "wait" is answered 21 once: the box counts down 180 ticks, then the login is tried again.
		login("wait", 30);
		assertSame(LoginMessages.retryMessage, client.headerLine1);
		server.session("wait").send(242, new byte[0]);
		tickUntil(10);
	}

	@Test
	public void rejectedLoginShowsTheServersMessage() throws Exception {
		login("error7", 10);
		assertSame(MapRenderer.differentWorldText, client.headerLine1);
		login("error9", 10);
		assertSame(ResourceTables.errorMessage, client.headerLine1);
		assertTrue(Config.intToText(9, true).matches((byte) 59, client.headerLine2));
	}
}
