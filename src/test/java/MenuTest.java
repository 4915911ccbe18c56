/*
 * Exercises the in-game mouse menu, walking, interface text, var hooks and inventory dragging,
 * each test on its own client and servers from StandIns.start, torn down in finally. The helpers
 * feed AWT mouse events straight to MapLoader.ticker, the canvas's mouse listener, so no real
 * window input is needed. Tests mix processFrame, which draws the scene and projects things onto
 * the screen, with processTick, which handles input and packets, and move the mouse only after a
 * frame has given a screen position.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import stubs.WalkAndInterfaces;

public class MenuTest {

	/** Moves the mouse over the canvas to (x, y): the game view is at 4, 4 on it. */
	private static void move(int x, int y) {
		// A click count of 0 marks this as a plain movement with no button held.
		MapLoader.ticker.mouseMoved(new MouseEvent(PendingQueue.gameCanvas, MouseEvent.MOUSE_MOVED, 0L, 0, x, y, 0, false));
	}

	/** Presses button (1 left, 3 right) where the mouse is, runs a tick and lets go. */
	private static void click(client game, int x, int y, int button) {
		// Unlike StandIns.click, this neither moves the mouse first nor waits on GameState.cycle:
		// exactly one tick sees the button down before the release.
		MapLoader.ticker.mousePressed(new MouseEvent(PendingQueue.gameCanvas, MouseEvent.MOUSE_PRESSED, 0L, 0, x, y, 1, false, button));
		game.processTick();
		MapLoader.ticker.mouseReleased(new MouseEvent(PendingQueue.gameCanvas, MouseEvent.MOUSE_RELEASED, 0L, 0, x, y, 1, false, button));
	}

	/** The menu's entries, top first. */
	private static List<String> menu() {
		List<String> entries = new ArrayList<String>();
		// Entries are stored bottom first, so walking down from menuSize - 1 puts the top entry
		// first; with three entries, menuTexts[2] becomes "Walk here" and menuTexts[0] "Cancel".
		for (int i = Drawing.menuSize - 1; i >= 0; i--)
			entries.add(StandIns.text(Lookup.menuTexts[i]));
		return entries;
	}

	@Test
	public void rightClickOnTheGuideListsWhatIsUnderTheMouseAndCancel() throws Exception {
		client game = StandIns.start();
		try {
			StandIns.logIn("menutest", 30);
			// Slot 1 of the entity array is filled once the Guide has arrived in a server update.
			StandIns.tickUntil(() -> TextFactory.entities[1] != null);
			MapRenderer guide = TextFactory.entities[1];
			// The mouse follows the Guide (the stand-in's NPC) until a drawn frame finds it under the mouse.
			StandIns.tickUntil(() -> {
				game.processFrame();
				// project is true only when the Guide lands on the view and then fills its screenX
				// and screenY; the + 4 turns view coordinates into canvas ones.
				if (GameUi.project(guide, 60))
					move(guide.screenX + 4, guide.screenY + 4);
				// Three entries with Examine in the middle show the mouse is over the Guide and
				// not just over ground.
				return menu().size() == 3 && menu().get(1).startsWith("Examine @yel@Guide");
			});
			click(game, guide.screenX + 4, guide.screenY + 4, MouseEvent.BUTTON3);
			assertTrue(MenuState.open);
			List<String> entries = menu();
			assertEquals(Arrays.asList("Walk here", "Cancel"), Arrays.asList(entries.get(0), entries.get(2)));
			assertTrue(entries.get(1).startsWith("Examine @yel@Guide"));
		} finally {
			StandIns.stop();
		}
	}

	@Test
	public void aClickOnTheGroundWalksThereAroundTheTree() throws Exception {
		client game = StandIns.start();
		try {
			StandIns.logIn("walktest", 30);
			StandIns.tickUntil(() -> MapRenderer.localEntity != null);
			Locations self = MapRenderer.localEntity;
			// From 3222, 3218 the tree (3220, 3220) stands on the straight line to 3218, 3222.
			StandIns.type("::walk 0 -4\n");
			// A bare Locations serves only as a point to project: fine coordinates are 128 per
			// tile, and + 64 is the tile's centre, so a tile 50 from the base is 50 * 128 + 64 =
			// 6464.
			Locations tile = new Locations();
			tile.fineX = (3218 - CameraState.baseX) * 128 + 64;
			tile.fineY = (3222 - ViewOrigin.baseY) * 128 + 64;
			// Until the player stands there and the camera that follows it has been still for 10 frames.
			int[] seen = new int[3];
			StandIns.tickUntil(() -> {
				game.processFrame();
				GameUi.project(tile, 0);
				seen[2] = seen[0] == tile.screenX && seen[1] == tile.screenY ? seen[2] + 1 : 0;
				seen[0] = tile.screenX;
				seen[1] = tile.screenY;
				// xPath[0] and yPath[0] are the player's current tile relative to the base, so
				// adding the base gives world coordinates.
				return seen[2] >= 10 && CameraState.baseX + self.xPath[0] == 3222 && ViewOrigin.baseY + self.yPath[0] == 3218;
			});
			// A positive position means the target tile was projected into the view.
			assertTrue(tile.screenX > 0 && tile.screenY > 0);
			move(tile.screenX + 4, tile.screenY + 4);
			// This tick runs with the mouse already over the tile, so the press lands on a menu
			// built there.
			game.processTick();
			click(game, tile.screenX + 4, tile.screenY + 4, MouseEvent.BUTTON1);
			// Each distinct tile the player stands on, in order; a tile is added only when it
			// differs from the last one.
			List<String> trail = new ArrayList<String>();
			StandIns.tickUntil(() -> {
				game.processFrame();
				String at = (CameraState.baseX + self.xPath[0]) + "," + (ViewOrigin.baseY + self.yPath[0]);
				if (trail.isEmpty() || !trail.get(trail.size() - 1).equals(at))
					trail.add(at);
				return at.equals("3218,3222");
			});
			// The trail is the failure message, so a failed run shows the path taken.
			assertFalse(trail.toString(), trail.contains("3220,3220"));
		} finally {
			StandIns.stop();
		}
	}

	@Test
	public void anOpenedInterfacesTextChangesWithPacket88() throws Exception {
		StandIns.start();
		try {
			StandIns.logIn("menutest", 30);
			WalkAndInterfaces.open(StandIns.server.session("menutest"), "Hello");
			// lastSlotState holds the id of the interface that was opened (15 in the var hook
			// test), here interface 0.
			StandIns.tickUntil(() -> MembershipPanel.lastSlotState == 0);
			// Components are looked up as interface << 16 | component, so component 3 of interface
			// 0 is simply 3; its minimapIcon holds the component's text.
			NpcDefinition line = EntityRegistry.lookup((byte) -38, 3);
			StandIns.tickUntil(() -> "Hello".equals(StandIns.text(line.minimapIcon)));
			// Changes the text of the component that is already open (packet 88), so the client
			// updates it in place.
			WalkAndInterfaces.setText(StandIns.server.session("menutest"), "Bye");
			StandIns.tickUntil(() -> "Bye".equals(StandIns.text(line.minimapIcon)));
		} finally {
			StandIns.stop();
		}
	}

	@Test
	public void aVarpPacketFiresTheVarHookOfAnOpenComponent() throws Exception {
		client game = StandIns.start();
		try {
			StandIns.logIn("hooktest", 30);
			WalkAndInterfaces.openHooks(StandIns.server.session("hooktest"));
			// Interface 15 is in the new format; its line 2 shows varp 1 from its var hook.
			StandIns.tickUntil(() -> MembershipPanel.lastSlotState == 15
					&& EntityRegistry.lookup((byte) -38, 15 << 16 | 2) != null);
			NpcDefinition line = EntityRegistry.lookup((byte) -38, 15 << 16 | 2);
			game.processTick();
			// Packet 125: u16 little-endian varp id, the value negated.
			StandIns.server.session("hooktest").send(125, new byte[] { 1, 0, -7 });
			// The hook's text reads the new value, so the bytes { 1, 0 } were taken as varp 1 and
			// -7 as the value 7.
			StandIns.tickUntil(() -> "Varp 1 = 7".equals(StandIns.text(line.minimapIcon)));
		} finally {
			StandIns.stop();
		}
	}

	@Test
	public void theInventoryHoldsTheServersItemsAndADragSwapsTwoSlotsAndSends14() throws Exception {
		client game = StandIns.start();
		try {
			StandIns.logIn("invtest", 30);
			// The grid's tileIds and colors hold per-slot values from the server; the wait ends
			// when slot 1's tileIds entry becomes 2.
			StandIns.tickUntil(() -> EntityRegistry.lookup((byte) -38, WalkAndInterfaces.INVENTORY).tileIds[1] == 2);
			NpcDefinition grid = EntityRegistry.lookup((byte) -38, WalkAndInterfaces.INVENTORY);
			assertEquals(Arrays.asList(1, 2, 0, 2, 250, 1, 0, 1), Arrays.asList(grid.tileIds[0], grid.tileIds[1], grid.tileIds[2],
					grid.tileIds[3], grid.colors[0], grid.colors[1], grid.colors[2], grid.colors[3]));
			// Press on slot 1 (the gem, tab area at 553, 205; grid at 12, 24; slots 42 across), drag to slot 2, release.
			KeyDefaults.defaultKey = LoadStatus.loadState = 623;
			FrameData.frameTick = Animations.animName = 245;
			game.processTick();
			// A pending press of the left button while the mouse is over slot 1.
			NameList.status = PendingQueue.pendingHead = 1;
			game.processTick();
			// 665 = 553 + 12 + 84 + 16, the same offset into slot 2, while the button stays held.
			KeyDefaults.defaultKey = 665;
			for (int i = 0; i < 6; i++)
				game.processTick();
			// Letting go of the button over slot 2 ends the drag.
			NameList.status = 0;
			game.processTick();
			// Slots 1 and 2 have been swapped on the client's own grid.
			assertEquals(Arrays.asList(1, 0, 2), Arrays.asList(grid.tileIds[0], grid.tileIds[1], grid.tileIds[2]));
			int[][] served = WalkAndInterfaces.inventory(StandIns.server.session("invtest"));
			// The server's copy of the inventory only changes once it has received and applied the
			// client's swap message.
			StandIns.tickUntil(() -> served[0][1] == 0 && served[0][2] == 2);
		} finally {
			StandIns.stop();
		}
	}
}
