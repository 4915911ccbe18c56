import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.GamePlayers;

/**
 * After a login, the stand-in's player update (90) places and walks the local player and its NPC
 * update (224) adds the Guide, as the game tick reads them and steps the actors.
 */
public class ActorTest {

	@BeforeClass
	public static void logIn() throws Exception {
		System.setProperty("game.x", "3222");
		System.setProperty("game.y", "3222");
		StandIns.start();
		StandIns.logIn("walker", 30);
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
		assertEquals(3222, CameraState.baseX + local.xPath[0]);
		assertEquals(3222, ViewOrigin.baseY + local.yPath[0]);
		MapRenderer guide = TextFactory.entities[ClientStateHandler.renderOrder[0]];
		assertNotNull(guide.definition);
		assertEquals(3222 + 2, CameraState.baseX + guide.xPath[0]);
		assertEquals(3222, ViewOrigin.baseY + guide.yPath[0]);

		GamePlayers.world(StandIns.server.session("walker")).walk(3223, 3221);
		int x = 3223 - CameraState.baseX;
		int y = 3221 - ViewOrigin.baseY;
		StandIns.tickUntil(() -> local.fineX == x * 128 + 64 && local.fineY == y * 128 + 64);
		assertEquals(x, local.xPath[0]);
		assertEquals(y, local.yPath[0]);
		assertEquals(x * 128 + 64, local.fineX);
		assertEquals(y * 128 + 64, local.fineY);
	}
}
