import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class FriendListTest {

	@BeforeClass
	public static void logIn() throws Exception {
		// The world the client is on: the launcher's setting, read as the applet parameter.
		System.setProperty("client.worldid", "2");
		StandIns.start();
		StandIns.logIn("lister", 30);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Cleared so that later test classes start without the world setting.
		System.clearProperty("client.worldid");
		StandIns.stop();
	}

	private static String friend(int i) {
		return StandIns.text(IsaacRandom.friendDisplayNames[i]);
	}

	private static int index(String name) {
		// Gives -1 when the name is not among the first lastAnim entries.
		for (int i = 0; i < NpcDefinition.lastAnim; i++)
			if (friend(i).equals(name))
				return i;
		return -1;
	}

	@Test(timeout = 60000L)
	public void aMixedListPutsFriendsOnThisWorldFirstAndTheClientGoesOn() throws Exception {
		// Carol, reported first on world 0, ends up second: Bob, on this client's world 2, sorts
		// ahead of her.
		StandIns.type("::online carol 0\n");
		StandIns.tickUntil(() -> NpcDefinition.lastAnim == 1);
		StandIns.type("::online bob 2\n");
		StandIns.tickUntil(() -> NpcDefinition.lastAnim == 2);
		assertEquals("Bob", friend(0));
		assertEquals("Carol", friend(1));
		// Ten more cycles check that the game keeps ticking after the reorder.
		int cycle = GameState.cycle;
		StandIns.tickUntil(() -> GameState.cycle > cycle + 10);
	}

	@Test(timeout = 60000L)
	public void aFriendsEntryOffersMessageAndRemove() throws Exception {
		StandIns.type("::online dora 2\n");
		StandIns.tickUntil(() -> index("Dora") != -1);
		int count = NpcDefinition.lastAnim;
		// The tab's entries are 16 pixels apart, the first at 243.
		int y = 243 + 16 * index("Dora");
		StandIns.click(587, 485, false); // the friends tab
		// A right click on the entry opens its menu, whose last two entries are Message and then
		// Remove.
		StandIns.click(570, y, true);
		assertTrue(MenuState.open);
		assertEquals("Message @whi@Dora", StandIns.text(Lookup.menuTexts[Drawing.menuSize - 1]));
		assertEquals("Remove @whi@Dora", StandIns.text(Lookup.menuTexts[Drawing.menuSize - 2]));
		MenuState.open = false;
		// A left click runs the top entry: the message prompt.
		StandIns.click(570, y, false);
		assertEquals(3, TextEncoder.animState);
		StandIns.type("hi\n");
		StandIns.tickUntil(() -> BufferAllocator.messageTypes[0] == 6);
		assertEquals("Hi", StandIns.text(BufferAllocator.messageTexts[0]));
		// Running the Remove entry directly drops the count by one and takes Dora off the list.
		IsaacRandom.processOpcode(170, Drawing.menuSize - 2);
		assertEquals(count - 1, NpcDefinition.lastAnim);
		assertEquals(-1, index("Dora"));
	}
}
