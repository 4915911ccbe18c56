import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ChatTest {

	@BeforeClass
	public static void logIn() throws Exception {
		StandIns.start();
		StandIns.logIn("chatter", 30);
		StandIns.tickUntil(() -> MapRenderer.localEntity != null && MapRenderer.localEntity.displayName != null);
	}

	@AfterClass
	public static void stop() throws Exception {
		StandIns.stop();
	}

	private static String line(int i) {
		StringNode text = BufferAllocator.messageTexts[i];
		// Null for an empty slot lets the tickUntil conditions compare with equals before any
		// message arrives.
		return text == null ? null : StandIns.text(text);
	}

	@Test
	public void commandedGameMessageLandsInTheChatHistory() throws Exception {
		StandIns.type("::msg Hello from the server\n");
		StandIns.tickUntil(() -> "Hello from the server".equals(line(0)));
		assertEquals(0, BufferAllocator.messageTypes[0]);
	}

	@Test
	public void publicChatGoesOutCodedAndComesBackAsThePlayersChat() throws Exception {
		// The "red:wave:" prefix picks the colour and effect, checked below as 1 and 1. The text
		// comes back with its case changed to "Hello there".
		StandIns.type("red:wave:hello THERE\n");
		StandIns.tickUntil(() -> "Hello there".equals(line(0)));
		assertEquals(2, BufferAllocator.messageTypes[0]);
		assertSame(MapRenderer.localEntity.displayName, BufferAllocator.messageNames[0]);
		assertEquals(1, MapRenderer.localEntity.textColor);
		assertEquals(1, MapRenderer.localEntity.textEffect);
	}

	@Test
	public void addingAFriendTwiceWithTheTabsButtonSaysTheNameIsListedAlready() throws Exception {
		StandIns.click(587, 485, false); // the friends tab
		// The second pass adds the same name again, so the count stays 1 and the newest line says
		// the name is listed.
		for (int time = 0; time < 2; time++) {
			StandIns.click(590, 449, false); // its Add Friend button
			assertEquals(1, TextEncoder.animState);
			assertTrue(InputFlags.dirty);
			StandIns.type("buddy\n");
			StandIns.tickUntil(() -> !InputFlags.dirty);
		}
		assertEquals(1, NpcDefinition.lastAnim);
		assertEquals("Buddy is already on your friend list", line(0));
	}

	@Test
	public void brightnessVarpChangesThePalette() throws Exception {
		int[] before = Rasterizer3D.palette.clone();
		StandIns.type("::varp 166 4\n");
		StandIns.tickUntil(() -> Ticker.clientVarps[166] == 4);
		// A changed entry at index 1000 shows the palette was rebuilt for the new brightness.
		assertNotEquals(before[1000], Rasterizer3D.palette[1000]);
	}
}
