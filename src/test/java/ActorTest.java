import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.GamePlayers;

/**
 * After a login, the stand-in's player update (90) places and walks the local player and its NPC
 * update (224) adds the Guide, as the game tick reads them and steps the actors; a second player
 * is added, and the menus of ground items and trade requests reach their actions.
 */
public class ActorTest {

	@BeforeClass
	public static void logIn() throws Exception {
		System.setProperty("game.x", "3222");
		System.setProperty("game.y", "3222");
		StandIns.start();
		StandIns.logIn("walker", 30);
		// Every test needs both the named local player and the Guide from the NPC update.
		StandIns.tickUntil(() -> MapRenderer.localEntity != null && MapRenderer.localEntity.displayName != null
				&& MapState.count != 0);
	}

	@AfterClass
	public static void stop() throws Exception {
		StandIns.stop();
	}

	@Test
	public void thePlayerStandsAndWalksWhereTheServerSaysAndTheGuideStandsOnItsTile() throws Exception {
		Locations local = MapRenderer.localEntity;
		// Path index 0 is the current tile, local to the loaded area; adding the base gives the
		// absolute tile.
		assertEquals(3222, CameraState.baseX + local.xPath[0]);
		assertEquals(3222, ViewOrigin.baseY + local.yPath[0]);
		MapRenderer guide = TextFactory.entities[ClientStateHandler.renderOrder[0]];
		assertNotNull(guide.definition);
		// The Guide stands two tiles east of the player.
		assertEquals(3222 + 2, CameraState.baseX + guide.xPath[0]);
		assertEquals(3222, ViewOrigin.baseY + guide.yPath[0]);

		GamePlayers.world(StandIns.server.session("walker")).walk(3223, 3221);
		int x = 3223 - CameraState.baseX;
		int y = 3221 - ViewOrigin.baseY;
		// Tile times 128 plus 64 is the tile's centre: local tile 52 gives 6720.
		StandIns.tickUntil(() -> local.fineX == x * 128 + 64 && local.fineY == y * 128 + 64);
		assertEquals(x, local.xPath[0]);
		assertEquals(y, local.yPath[0]);
		assertEquals(x * 128 + 64, local.fineX);
		assertEquals(y * 128 + 64, local.fineY);
	}

	@Test
	public void aGroundItemsMenuOffersItsOptionsAndTakeSendsThePickUp() throws Exception {
		Locations local = MapRenderer.localEntity;
		// Waits until the player stands still, whatever walk a previous test started.
		StandIns.tickUntil(() -> local.pathState == 0);
		int x = local.xPath[0];
		int y = local.yPath[0];
		// Zone 45 of the tile, then 179: item 1 (the Gem), count 1, on the player's tile.
		StandIns.server.session("walker").send(45, new byte[] { (byte) (y & ~7), (byte) ((x & ~7) + 128) });
		// Position within the chunk, x in the high nibble: x 53, y 50 gives 5 << 4 | 2 = 82.
		StandIns.server.session("walker").send(179, new byte[] { (byte) ((x & 7) << 4 | y & 7), 0, 1, 0, 0, 0, 1 });
		StandIns.tickUntil(() -> SceneLocRenderer.tileCache[Camera.plane][x][y] != null);
		// What the last scene draw found under the mouse: the pile (kind 3) on that tile.
		Model.pickCount = 1;
		// x in the low 7 bits, y from bit 7, kind from bit 29: x 53, y 50 gives 53 + 6400 + (3 <<
		// 29).
		Model.pickedFaces[0] = x | y << 7 | 3 << 29;
		TextFactory.mouseX = 200;
		EntityRegistry.mouseY = 150;
		NpcDefinition.handleInput(102);
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < Drawing.menuSize; i++)
			entries.add(StandIns.text(Lookup.menuTexts[i]));
		assertTrue(entries.toString(), entries.contains("Take @lre@Gem") && entries.contains("Examine @lre@Gem"));
		// 170 is the key processOpcode takes; the second argument is the menu row.
		IsaacRandom.processOpcode(170, entries.indexOf("Take @lre@Gem"));
		// The stand-in takes the item off the tile (122) on the pick-up packet.
		StandIns.tickUntil(() -> SceneLocRenderer.tileCache[Camera.plane][x][y] == null);
	}

	@Test
	public void anotherPlayerIsAddedAndItsTradeRequestIsAcceptedFromTheChatMenu() throws Exception {
		// Closing the socket at the end of the test ends the second session.
		try (Socket other = logIn("second")) {
			StandIns.tickUntil(() -> ObjectDefinition.unusedIndex == 1 && PlayerList.players[SceneList.entityIndices[0]].displayName != null);
			assertEquals("second", StandIns.text(PlayerList.players[SceneList.entityIndices[0]].displayName).toLowerCase());
			// The trade request as the name, the tradereq marker and a terminating zero byte.
			StandIns.server.session("walker").send(39, "second:tradereq:\0".getBytes("ISO-8859-1"));
			StandIns.tickUntil(() -> BufferAllocator.messageTypes[0] == 4);
			// Emptied, so the trade option becomes row 0.
			Drawing.menuSize = 0;
			// A y two pixels above the last line's baseline, on the newest message.
			ChatBox.buildMenu(ChatBox.LAST_BASELINE - 2, false, 10);
			assertEquals("Accept trade @whi@second", StandIns.text(Lookup.menuTexts[0]));
			// Accepting finds the player by name and sends its index (56): the stand-in answers.
			IsaacRandom.processOpcode(170, 0);
			StandIns.tickUntil(() -> "Sending trade request...".equals(StandIns.text(BufferAllocator.messageTexts[0])));
		}
	}

	@Test
	public void aForcedMoveTakesThePlayerToItsEndTile() throws Exception {
		Locations local = MapRenderer.localEntity;
		StandIns.tickUntil(() -> local.pathState == 0);
		// The test expects the move to end two tiles east of the start.
		int x = local.xPath[0] + 2;
		StandIns.type("::force 2 0 20\n");
		// First waits for the move to start, then for its end cycle to pass.
		StandIns.tickUntil(() -> local.moveEndCycle > GameState.cycle);
		assertEquals(x, local.moveEndX);
		StandIns.tickUntil(() -> local.moveEndCycle <= GameState.cycle);
		assertEquals(x * 128 + 64, local.fineX);
		assertEquals(x, local.xPath[0]);
	}

	/** Logs a player in over a socket of its own, as InputHandler.updateLoginState does. */
	private static Socket logIn(String name) throws IOException {
		Socket socket = new Socket("127.0.0.1", StandIns.server.port(0));
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		DataInputStream in = new DataInputStream(socket.getInputStream());
		out.write(new byte[] { 14, 0 });
		// The first reply byte is skipped; the server's seed follows.
		in.readUnsignedByte();
		long seed = in.readLong();
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		DataOutputStream block = new DataOutputStream(plain);
		// The leading 10 keeps the BigInteger below positive.
		block.writeByte(10);
		block.writeLong(0L);
		block.writeLong(seed);
		block.writeInt(0);
		block.writeLong(TextFactory.create(0, name).parseBase37((byte) 53));
		block.writeBytes("secret\0");
		// The encrypted length can vary, so it is sent before the bytes.
		byte[] secret = new BigInteger(plain.toByteArray()).modPow(Buffers.rsaExponent, ClientConfig.rsaModulus).toByteArray();
		out.writeByte(16);
		// Counts all that follows: 4 + 1 + 52 + 1 = 58, plus the encrypted block.
		out.writeByte(58 + secret.length);
		out.writeInt(440);
		out.writeByte(0);
		// 13 zero checksums.
		out.write(new byte[13 * 4]);
		out.writeByte(secret.length);
		out.write(secret);
		assertEquals(2, in.readUnsignedByte());
		return socket;
	}
}
