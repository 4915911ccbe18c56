import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.GameServer;
import stubs.GameSession;
import stubs.UpdateServer;

/**
 * After a login, zone packets from the stand-in change the scenery and the ground items of a tile
 * as the game tick reads them (InputBuffer.handleRegionPacket) and applies the queued loc changes
 * (TileProcessor.processPending).
 */
public class ZoneTest {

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
		System.setProperty("client.cachedir", Files.createTempDirectory("zonetest").toString());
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
		client.usernameInput = TextFactory.create(0, "zoner");
		client.passwordInput = TextFactory.create(0, "secret");
		NetworkClient.resetFocus(false, 20);
		tickWhile(() -> LoginState.stage != 30 || MapRenderer.localEntity == null);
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

	/** Sends the zone base (45) of local tile (x, y), then sub-packet opcode for that tile. */
	private static void send(int x, int y, int opcode, int... body) throws IOException {
		session.get().send(45, new byte[] { (byte) (y & ~7), (byte) ((x & ~7) + 128) });
		byte[] payload = new byte[body.length + 1];
		payload[0] = (byte) ((x & 7) << 4 | y & 7);
		for (int i = 0; i < body.length; i++)
			payload[i + 1] = (byte) body[i];
		session.get().send(opcode, payload);
	}

	@Test
	public void aLocAddPutsTheTreeAndItsCollisionOnTheTileAndARemoveTakesBothAway() throws Exception {
		int x = 3226 - CameraState.baseX;
		int y = 3225 - ViewOrigin.baseY;
		// Loc 0 (the tree), shape 10, rotation 0.
		send(x, y, 18, 10 << 2, 0, 0);
		tickWhile(() -> Camera.scene.getDecorationTag(0, x, y) == 0);
		assertEquals(0, Camera.scene.getDecorationTag(0, x, y) >> 14 & 0x7fff);
		assertEquals(0x100, Renderable.collisionMaps[0].tileFlags[x][y] & 0x100);
		send(x, y, 112, 10 << 2);
		tickWhile(() -> Camera.scene.getDecorationTag(0, x, y) != 0);
		assertEquals(0, Camera.scene.getDecorationTag(0, x, y));
		assertEquals(0, Renderable.collisionMaps[0].tileFlags[x][y] & 0x100);
	}

	@Test
	public void aBatchOfItemsMakesThePileOfItsTile() throws Exception {
		int x = 3224 - CameraState.baseX;
		int y = 3220 - ViewOrigin.baseY;
		int tile = (x & 7) << 4 | y & 7;
		// Zone batch (43): 128 - zone y, 128 - zone x, then 179s: 5 coins (item 0) and a gem (1).
		session.get().send(43, new byte[] { (byte) (128 - (y & ~7)), (byte) (128 - (x & ~7)), (byte) 179, (byte) tile, 0, 0, 0, 0, 0, 5,
				(byte) 179, (byte) tile, 0, 1, 0, 0, 0, 1 });
		tickWhile(() -> SceneLocRenderer.tileCache[0][x][y] == null);
		List<String> pile = new ArrayList<String>();
		BufferPool items = SceneLocRenderer.tileCache[0][x][y];
		for (Buffer node = items.following(null); node != null; node = items.following(node))
			pile.add(((SceneRenderer) node).widgetId + "x" + ((SceneRenderer) node).widgetParam);
		assertEquals("[0x5, 1x1]", pile.toString());
		// 122 takes the gem away, 212 the rest with the list.
		send(x, y, 122, 0, 1);
		send(x, y, 212);
		tickWhile(() -> SceneLocRenderer.tileCache[0][x][y] != null);
		assertNull(SceneLocRenderer.tileCache[0][x][y]);
	}

	@Test
	public void aZoneClearPutsBackTheRegionsTreeThatARemoveTookAway() throws Exception {
		int x = 3220 - CameraState.baseX;
		int y = 3220 - ViewOrigin.baseY;
		send(x, y, 112, 10 << 2);
		tickWhile(() -> Camera.scene.getDecorationTag(0, x, y) != 0);
		assertEquals(0, Renderable.collisionMaps[0].tileFlags[x][y] & 0x100);
		// 172: zone y, zone x + 128.
		session.get().send(172, new byte[] { (byte) (y & ~7), (byte) ((x & ~7) + 128) });
		tickWhile(() -> Camera.scene.getDecorationTag(0, x, y) == 0);
		assertEquals(0, Camera.scene.getDecorationTag(0, x, y) >> 14 & 0x7fff);
		assertEquals(0x100, Renderable.collisionMaps[0].tileFlags[x][y] & 0x100);
	}
}
