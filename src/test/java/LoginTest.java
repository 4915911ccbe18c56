/*
 * Drives the client through its login outcomes against the StandIns servers: one client and both
 * servers are started before the first test and stopped after the last, so the tests share that
 * client. Each test logs in by name and ticks until LoginState.stage reaches a wanted value. Tests
 * that enter the game (stage 30) end by having the server send packet 242 so the client returns to
 * the title screen (stage 10), where the next test's login expects to start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LoginTest {

	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		StandIns.stop();
	}

	@Test
	public void loginEntersTheGameReconnectsAndPacket242LogsOut() throws Exception {
		StandIns.logIn("tester", 30);
		Locations local = MapRenderer.localEntity;
		// The local player is held in the last slot, 2047, of the player array.
		assertSame(PlayerList.players[2047], local);
		// A dropped connection logs in again with the reconnect block; reply 15 keeps the world.
		ClientUtil.handleDisconnect(-8455);
		// The disconnect switches the stage to 40 at once, before any tick runs.
		assertEquals(40, LoginState.stage);
		StandIns.tickUntil(() -> LoginState.stage == 30);
		// The same object after the reconnect shows the world was kept, not rebuilt.
		assertSame(local, MapRenderer.localEntity);
		StandIns.server.session("tester").send(242, new byte[0]);
		// An empty packet 242 ends the session and puts the shared client back on the title screen
		// for the next test.
		StandIns.tickUntil(() -> LoginState.stage == 10);
	}

	@Test
	public void reply21ShowsTheWaitThenLogsInAgain() throws Exception {
		// "wait" is answered 21 once: the box counts down 180 ticks, then the login is tried again.
		StandIns.logIn("wait", 30);
		assertSame(LoginMessages.retryMessage, client.headerLine1);
		StandIns.server.session("wait").send(242, new byte[0]);
		StandIns.tickUntil(() -> LoginState.stage == 10);
	}

	@Test
	public void rejectedLoginShowsTheServersMessage() throws Exception {
		// A rejected login stays on stage 10, so the second attempt can follow straight away.
		StandIns.logIn("error7", 10);
		assertSame(MapRenderer.differentWorldText, client.headerLine1);
		StandIns.logIn("error9", 10);
		assertSame(ResourceTables.errorMessage, client.headerLine1);
		// The second header line must hold the same text that Config.intToText(9, true) gives.
		assertTrue(Config.intToText(9, true).matches((byte) 59, client.headerLine2));
	}
}
