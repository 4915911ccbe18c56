import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.GameSession;

/**
 * After a login, zone packets from the stand-in change the scenery and the ground items of a tile
 * as the game tick reads them (InputBuffer.handleRegionPacket) and applies the queued loc changes
 * (TileProcessor.processPending).
 */
public class ZoneTest {

	private static GameSession session;

	@BeforeClass
	public static void logIn() throws Exception {
		StandIns.start();
		StandIns.logIn("zoner", 30);
		StandIns.tickUntil(() -> MapRenderer.localEntity != null);
		session = StandIns.server.session("zoner");
	}

	@AfterClass
	public static void stop() throws Exception {
		StandIns.stop();
	}

	/** Sends the zone base (45) of local tile (x, y), then sub-packet opcode for that tile. */
	private static void send(int x, int y, int opcode, int... body) throws IOException {
		// The zone base sends y rounded down to a multiple of 8, then x rounded down plus 128. For
		// example, local x 45 is sent as 40 + 128 = 168.
		session.send(45, new byte[] { (byte) (y & ~7), (byte) ((x & ~7) + 128) });
		byte[] payload = new byte[body.length + 1];
		// The low 3 bits of x go in the high nibble and the low 3 bits of y in the low nibble:
		// tile (5, 3) gives 0x53.
		payload[0] = (byte) ((x & 7) << 4 | y & 7);
		for (int i = 0; i < body.length; i++)
			payload[i + 1] = (byte) body[i];
		session.send(opcode, payload);
	}

	@Test
	public void aLocAddPutsTheTreeAndItsCollisionOnTheTileAndARemoveTakesBothAway() throws Exception {
		int x = 3226 - CameraState.baseX;
		int y = 3225 - ViewOrigin.baseY;
		// Loc 0 (the tree), shape 10, rotation 0.
		send(x, y, 18, 10 << 2, 0, 0);
		// The change is queued and applied during ticks, so the test ticks until it shows.
		StandIns.tickUntil(() -> Camera.scene.getDecorationTag(0, x, y) != 0);
		assertEquals(0, Camera.scene.getDecorationTag(0, x, y) >> 14 & 0x7fff);
		assertEquals(0x100, Renderable.collisionMaps[0].tileFlags[x][y] & 0x100);
		// The remove names the same shape and rotation byte as the add.
		send(x, y, 112, 10 << 2);
		StandIns.tickUntil(() -> Camera.scene.getDecorationTag(0, x, y) == 0);
		assertEquals(0, Camera.scene.getDecorationTag(0, x, y));
		assertEquals(0, Renderable.collisionMaps[0].tileFlags[x][y] & 0x100);
	}

	@Test
	public void aBatchOfItemsMakesThePileOfItsTile() throws Exception {
		int x = 3224 - CameraState.baseX;
		int y = 3220 - ViewOrigin.baseY;
		int tile = (x & 7) << 4 | y & 7;
		// Zone batch (43): 128 - zone y, 128 - zone x, then 179s: 5 coins (item 0) and a gem (1).
		session.send(43, new byte[] { (byte) (128 - (y & ~7)), (byte) (128 - (x & ~7)), (byte) 179, (byte) tile, 0, 0, 0, 0, 0, 5,
				(byte) 179, (byte) tile, 0, 1, 0, 0, 0, 1 });
		StandIns.tickUntil(() -> SceneLocRenderer.tileCache[0][x][y] != null);
		List<String> pile = new ArrayList<String>();
		BufferPool items = SceneLocRenderer.tileCache[0][x][y];
		// The list keeps the order of arrival, so the coins come first.
		for (Buffer node = items.following(null); node != null; node = items.following(node))
			pile.add(((SceneRenderer) node).widgetId + "x" + ((SceneRenderer) node).widgetParam);
		assertEquals("[0x5, 1x1]", pile.toString());
		// 122 takes the gem away, 212 the rest with the list.
		send(x, y, 122, 0, 1);
		send(x, y, 212);
		StandIns.tickUntil(() -> SceneLocRenderer.tileCache[0][x][y] == null);
		assertNull(SceneLocRenderer.tileCache[0][x][y]);
	}

	@Test
	public void aPlayerThatTakesOnALocDrawsItAtItsOwnPlace() throws Exception {
		// The crown of the tree at 3226, 3226 (260 above the ground) as the game view shows it.
		Locations crown = new Locations();
		// Adding 64 aims at the tile's centre.
		crown.fineX = (3226 - CameraState.baseX) * 128 + 64;
		crown.fineY = (3226 - ViewOrigin.baseY) * 128 + 64;
		StandIns.game.processFrame();
		GameUi.project(crown, 260);
		// The game view's rows are 512 pixels wide.
		int at = crown.screenX + crown.screenY * 512;
		int leaf = MenuArea.gameView.pixels[at];
		// For 100 ticks the tree leaves its tile and the player shows it.
		StandIns.type("::takeloc 0 100 3226 3226\n");
		StandIns.tickUntil(() -> MapRenderer.localEntity.locModel != null
				&& Camera.scene.getDecorationTag(0, 3226 - CameraState.baseX, 3226 - ViewOrigin.baseY) == 0);
		StandIns.game.processFrame();
		// The same colour at the crown's screen spot shows that the player draws the tree where it
		// stood.
		assertEquals(leaf, MenuArea.gameView.pixels[at]);
	}
}
