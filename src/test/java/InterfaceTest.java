import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import stubs.WalkAndInterfaces;

public class InterfaceTest {

	@Test
	public void aFullScreenInterfaceIsDrawnWithItsSecondOverItWhoseListScrollsAndCrateDragsAndCloseShutsBoth() throws Exception {
		client game = StandIns.start();
		try {
			StandIns.logIn("fulltest", 30);
			// Packet 206: u16 the interface, u16 + 128 on its low byte the second one (the tries).
			StandIns.server.session("fulltest").send(206, new byte[] { 0, 21, 0, (byte) (20 + 128) });
			// Stage 35 holds while a full-screen interface is open; closing it returns to 30.
			StandIns.tickUntil(() -> LoginState.stage == 35 && NpcDefinition.lastSelected == 21 && Archive.sidebarOverlayId == 20);
			// Draws one frame so the pixel checks below see both interfaces.
			game.processFrame();
			// 21's background (0x2a1f14) over all of its 765 by 503 pixels, 20's crate (0xc08020)
			// over it at 200, 210.
			assertEquals(0x2a1f14, Screen.frameBuffer.pixels[760 + 498 * 765]);
			assertEquals(0xc08020, Screen.frameBuffer.pixels[202 + 212 * 765]);
			// Component ids are interface << 16 | child, so 20 << 16 | 1 is child 1 of interface
			// 20.
			NpcDefinition list = EntityRegistry.lookup((byte) -38, 20 << 16 | 1);
			NpcDefinition crate = EntityRegistry.lookup((byte) -38, 20 << 16 | 28);
			move(game, 174, 128);
			// A positive pitch means the list scrolled while the mouse rested on its arrow.
			assertTrue(list.pitch > 0);
			dragCrate(game, crate, 215, 225);
			// 21's Close, right of 20.
			StandIns.click(530, 268, false);
			StandIns.tickUntil(() -> LoginState.stage == 30);
			assertEquals(-1, NpcDefinition.lastSelected);
			assertEquals(-1, Archive.sidebarOverlayId);
		} finally {
			StandIns.stop();
		}
	}

	@Test
	public void theTriesListScrollsItsModelMovesTheSpellTargetsTheBoxAndTheCrateDrags() throws Exception {
		client game = StandIns.start();
		try {
			StandIns.logIn("triestest", 30);
			// Packet 186 opens interface 20 in the game view (at 4, 4); 218 turns its model.
			StandIns.server.session("triestest").send(186, new byte[] { 20, 0 });
			StandIns.server.session("triestest").send(218, new byte[] { 0, 24, 20, 0, 23, 0, 0, (byte) 128 });
			NpcDefinition list = EntityRegistry.lookup((byte) -38, 20 << 16 | 1);
			// Waits for both packets: interface 20 is open and the model has its turn speed of 24
			// from packet 218.
			StandIns.tickUntil(() -> MembershipPanel.lastSlotState == 20 && EntityRegistry.lookup((byte) -38, 20 << 16 | 23).sideSpeed == 24);
			NpcDefinition model = EntityRegistry.lookup((byte) -38, 20 << 16 | 23);
			NpcDefinition crate = EntityRegistry.lookup((byte) -38, 20 << 16 | 28);
			// The mouse over the list's lower scroll arrow (the bar right of the list at 16, 16).
			move(game, 178, 132);
			assertTrue(list.pitch > 0);
			// From the start of its sequence (frame 0 lasts 5), six ticks, then a frame: the model's
			// sequence and turn go on by 6.
			game.processFrame();
			model.depth = model.combatLevel = 0;
			int turn = model.animFrame;
			for (int tick = 0; tick < 6; tick++)
				game.processTick();
			game.processFrame();
			assertEquals(1, model.depth);
			// 6 ticks × 24 = 144 added to the turn, wrapped into 0..2047 by the & 2047.
			assertEquals(turn + 6 * 24 & 2047, model.animFrame);
			// A click on the spell, then the mouse over the box it can be cast on.
			move(game, 354, 30);
			press(game, 354, 30);
			// Releases the button so the next press counts as a new click.
			NameList.status = 0;
			assertEquals(1, CameraState.spellSelected);
			move(game, 419, 84);
			assertEquals(20, ActionTable.types[Drawing.menuSize - 1]);
			assertTrue(StandIns.text(Lookup.menuTexts[Drawing.menuSize - 1]).endsWith("Target box"));
			press(game, 419, 84);
			NameList.status = 0;
			assertEquals(0, CameraState.spellSelected);
			dragCrate(game, crate, 220, 230);
		} finally {
			StandIns.stop();
		}
	}

	/** The light grey pixels (white at half alpha) of the 32 by 32 cell at (x, y) of the tab area. */
	private static int greyPixels(int x, int y) {
		int count = 0;
		for (int row = y; row < y + 32; row++)
			for (int column = x; column < x + 32; column++) {
				// The tab area view is 190 pixels wide.
				int pixel = Panels.sidebarView.pixels[column + row * 190];
				// Grey means all three channels are equal and at least 0x60.
				if (pixel >= 0x606060 && pixel == (pixel & 0xff) * 0x010101)
					count++;
			}
		return count;
	}

	/**
	 * A press on the crate (at 10, 10 in its area at 190, 200) at (x, y), a move of 100 across and
	 * 30 down, and the release: it stays where it was dropped.
	 */
	private static void dragCrate(client game, NpcDefinition crate, int x, int y) throws InterruptedException {
		press(game, x, y);
		// The press must make the crate the dragged component before the move.
		assertSame(crate, InteractionState.activeTarget);
		move(game, x + 100, y + 30);
		// The drop script (the stand-in's script 20) comes from the update server meanwhile.
		StandIns.tickUntil(() -> HuffmanCodec.loadFloorDef(20, 14187) != null);
		NameList.status = 0;
		game.processTick();
		assertNull(InteractionState.activeTarget);
		// The crate starts at (10, 10), so after the move of 100 across and 30 down it sits at
		// (110, 40).
		assertEquals(110, crate.width);
		assertEquals(40, crate.bodyWidth);
	}

	/** The mouse at (x, y) for three ticks. */
	private static void move(client game, int x, int y) {
		KeyDefaults.defaultKey = x;
		FrameData.frameTick = y;
		for (int tick = 0; tick < 3; tick++)
			game.processTick();
	}

	/** A left press at (x, y), held. */
	private static void press(client game, int x, int y) {
		KeyDefaults.defaultKey = LoadStatus.loadState = x;
		FrameData.frameTick = Animations.animName = y;
		// Setting status and pendingHead to 1 holds the left button down; callers set status back
		// to 0 to release it.
		NameList.status = PendingQueue.pendingHead = 1;
		game.processTick();
	}

	@Test
	public void aScriptReadsTheItemAndAmountThatTheInventoryPacketSetAndAUsedItemIsOutlined() throws Exception {
		client game = StandIns.start();
		try {
			StandIns.logIn("itemtest", 30);
			StandIns.tickUntil(() -> EntityRegistry.lookup((byte) -38, WalkAndInterfaces.INVENTORY).tileIds[1] == 2);
			// Pushes container 93 and slot 1, asks for the item there (3301) into varc 0, then for
			// the amount in slot 0 (3302) into varc 1.
			Display script = new Display();
			// Each 0 opcode pushes its int operand, 3301 and 3302 pop the container and slot, and
			// 43 stores into the varc given by its operand.
			script.opcodes = new int[] { 0, 0, 3301, 43, 0, 0, 3302, 43, 21 };
			script.intOperands = new int[] { 93, 1, 0, 0, 93, 0, 0, 1, 0 };
			// Cached under key 1000, the id that the first element of the argument array names, so
			// runScript finds it without a fetch.
			Drawing.scriptCache.putRecord(50, script, 1000L);
			FileBuffer.runScript(new Object[] { 1000 }, 0, 0, 0, 100, null);
			// The stand-in's inventory: 250 of item 0 in slot 0, item 1 in slot 1.
			assertEquals(1, VarcStore.values[0]);
			assertEquals(250, VarcStore.values[1]);
			// The gem in slot 1 (the grid at 12, 24 of the tab area at 553, 205; 42 pixels a slot)
			// gets a white outline, drawn faded as the whole gem, once its Use option is chosen,
			// until the selection ends; slot 0 stays as it was.
			StandIns.tickUntil(() -> {
				game.processFrame();
				// Waits until both slots are drawn, so the colours taken below are the plain
				// icons.
				return Panels.sidebarView.pixels[28 + 40 * 190] != 0 && Panels.sidebarView.pixels[70 + 40 * 190] != 0;
			});
			int coins = Panels.sidebarView.pixels[28 + 40 * 190];
			int gem = Panels.sidebarView.pixels[70 + 40 * 190];
			// 623 = 553 + 12 + 42 + 16 and 245 = 205 + 24 + 16: 16 pixels into slot 1.
			move(game, 623, 245);
			// Picks every entry of type 41, the item's Use option.
			for (int entry = 0; entry < Drawing.menuSize; entry++)
				if (ActionTable.types[entry] == 41)
					IsaacRandom.processOpcode(170, entry);
			assertEquals(1, Cursor.selectionMode);
			StandIns.tickUntil(() -> {
				game.processFrame();
				return greyPixels(54, 24) > 0;
			});
			assertEquals(coins, Panels.sidebarView.pixels[28 + 40 * 190]);
			assertNotEquals(gem, Panels.sidebarView.pixels[70 + 40 * 190]);
			// Ending the selection must remove the outline and restore the gem's own pixels.
			Cursor.selectionMode = 0;
			game.processFrame();
			assertEquals(0, greyPixels(54, 24));
			assertEquals(gem, Panels.sidebarView.pixels[70 + 40 * 190]);
		} finally {
			StandIns.stop();
		}
	}
}
