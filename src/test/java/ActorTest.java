import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.GamePlayers;
import stubs.GameServer;
import stubs.GameSession;
import stubs.UpdateServer;

/**
 * After a login, the stand-in's player update (90) places and walks the local player and its NPC
 * update (224) adds the Guide, as the game tick reads them and steps the actors.
 */
public class ActorTest {

	private static GameServer server;
	private static final AtomicReference<GameSession> session = new AtomicReference<GameSession>();
	private static client game;

	@BeforeClass
	public static void logIn() throws Exception {
		int updatePort;
		try (ServerSocket free = new ServerSocket(0)) {
			updatePort = free.getLocalPort();
		}
		System.setProperty("client.updateport", String.valueOf(updatePort));
		System.setProperty("client.cachedir", Files.createTempDirectory("actortest").toString());
		System.setProperty("game.x", "3222");
		System.setProperty("game.y", "3222");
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
		GameServer.onLogin.add(session::set);
		ServerConfig.port = TextStrings.bufferSize = Ports.alternate = server.port(0);
		game = new client();
		game.init();
		game.startUp();
		tickWhile(() -> LoginState.stage != 10);
		client.usernameInput = TextFactory.create(0, "walker");
		client.passwordInput = TextFactory.create(0, "secret");
		NetworkClient.resetFocus(false, 20);
		tickWhile(() -> LoginState.stage != 30 || MapRenderer.localEntity == null || MapRenderer.localEntity.displayName == null
				|| MapState.count == 0);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	private static void tickWhile(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int tick = 0; tick < 1000 && condition.getAsBoolean(); tick++) {
			game.processTick();
			Thread.sleep(20L);
		}
	}

	@Test
	public void thePlayerStandsAndWalksWhereTheServerSaysAndTheGuideStandsOnItsTile() throws Exception {
		Locations local = MapRenderer.localEntity;
		assertEquals(3222, CameraState.baseX + local.xPath[0]);
		assertEquals(3222, ViewOrigin.baseY + local.yPath[0]);
		MapRenderer guide = TextFactory.entities[ClientStateHandler.renderOrder[0]];
		assertNotNull(guide.definition);
		assertEquals(3222 + 2, CameraState.baseX + guide.xPath[0]);
		assertEquals(3222, ViewOrigin.baseY + guide.yPath[0]);

		GamePlayers.world(session.get()).walk(3223, 3221);
		int x = 3223 - CameraState.baseX;
		int y = 3221 - ViewOrigin.baseY;
		tickWhile(() -> local.fineX != x * 128 + 64 || local.fineY != y * 128 + 64);
		assertEquals(x, local.xPath[0]);
		assertEquals(y, local.yPath[0]);
		assertEquals(x * 128 + 64, local.fineX);
		assertEquals(y * 128 + 64, local.fineY);
	}
}
