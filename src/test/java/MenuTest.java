import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import stubs.WalkAndInterfaces;

public class MenuTest {

	@Test
	public void rightClickOverTheGameViewListsWhatIsUnderTheMouseAndCancel() throws Exception {
		SceneRenderer.decodeSprites((byte) 13, Files.readAllBytes(Paths.get("stubs/data/8/2-b12_full/0")));
		Fonts.bold = AudioResampler.createSource((byte) -13);
		MapRenderer guide = new MapRenderer();
		guide.definition = new ObjectDefinition();
		guide.definition.defaultPalette = TextFactory.create(0, "Guide");
		guide.definition.childModels[0] = TextFactory.create(0, "Talk-to");
		guide.definition.ambientIndex = 0; // no combat level
		MapRenderer.localEntity = new Locations();
		TextFactory.entities[7] = guide;
		// What the last scene draw found under the mouse: NPC 7 on tile (20, 30).
		Model.pickCount = 1;
		Model.pickedFaces[0] = 20 | 30 << 7 | 7 << 14 | 1 << 29;
		TextFactory.mouseX = 200;
		EntityRegistry.mouseY = 150;
		NpcDefinition.handleInput(102);
		GameState.clickMode = 2;
		ClientUtil.clickX = 200;
		EntityRegistry.clickY = 150;
		FileCache.handleMouseMenu(100);
		assertTrue(MenuState.open);
		List<String> entries = new ArrayList<String>();
		for (int i = Drawing.menuSize - 1; i >= 0; i--)
			entries.add(StandIns.text(Lookup.menuTexts[i]));
		assertEquals(Arrays.asList("Talk-to @yel@Guide", "Walk here", "Examine @yel@Guide", "Cancel"), entries);
		MenuState.open = false;
	}

	@Test
	public void aClickOnTheGroundSendsAWalkPacketAroundABlockedTile() {
		CollisionMap map = new CollisionMap(104, 104);
		for (int[] column : map.tileFlags)
			Arrays.fill(column, 0);
		map.addBlockFlags(1, 0, 1, false, -4, 10, 12);
		Renderable.collisionMaps[0] = map;
		Camera.plane = 0;
		MapRenderer.localEntity = new Locations();
		MapRenderer.localEntity.xPath[0] = 10;
		MapRenderer.localEntity.yPath[0] = 10;
		CameraState.baseX = 3200;
		ViewOrigin.baseY = 3264;
		PacketBuffer out = MinimapState.outPacket;
		out.position = 0;
		out.cipher = new IsaacRandom(new int[4]);
		// The tile the scene draw found under a "Walk here" click.
		Scene.hoverX = 14;
		Scene.hoverY = 10;
		GameInput.walkToPickedTile();
		ByteReader in = new ByteReader(Arrays.copyOf(out.buffer, out.position));
		assertEquals(TileData.WALK_OPCODES[0], in.readUnsignedByte(-1025) - new IsaacRandom(new int[4]).nextRandom(-80) & 0xff);
		int size = in.readUnsignedByte(-1025);
		assertEquals(out.position - 2, size);
		in.readUnsignedByte(-1025);
		int x = in.readUnsignedShortBig((byte) 98) - 3200;
		int y = in.readUnsignedShortBig((byte) 98) - 3264;
		// Walk the waypoints a tile at a time, as the server does.
		int atX = 10;
		int atY = 10;
		for (int waypoint = 0; waypoint <= (size - 5) / 2; waypoint++) {
			int toX = waypoint == 0 ? x : x + in.readByte((byte) -108);
			int toY = waypoint == 0 ? y : y + in.readByte((byte) -108);
			while (atX != toX || atY != toY) {
				atX += Integer.signum(toX - atX);
				atY += Integer.signum(toY - atY);
				assertFalse(atX == 12 && atY == 10);
			}
		}
		assertEquals(14, atX);
		assertEquals(10, atY);
		assertEquals(1, Cache.crossState);
	}

	@Test
	public void anOpenedInterfacesTextChangesWithPacket88() throws Exception {
		StandIns.start();
		try {
			StandIns.logIn("menutest", 30);
			WalkAndInterfaces.open(StandIns.server.session("menutest"), "Hello");
			StandIns.tickUntil(() -> MembershipPanel.lastSlotState == 0);
			NpcDefinition line = EntityRegistry.lookup((byte) -38, 3);
			StandIns.tickUntil(() -> "Hello".equals(StandIns.text(line.minimapIcon)));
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
			StandIns.tickUntil(() -> EntityRegistry.lookup((byte) -38, WalkAndInterfaces.INVENTORY).tileIds[1] == 2);
			NpcDefinition grid = EntityRegistry.lookup((byte) -38, WalkAndInterfaces.INVENTORY);
			assertEquals(Arrays.asList(1, 2, 0, 2, 250, 1, 0, 1), Arrays.asList(grid.tileIds[0], grid.tileIds[1], grid.tileIds[2],
					grid.tileIds[3], grid.colors[0], grid.colors[1], grid.colors[2], grid.colors[3]));
			// Press on slot 1 (the gem, tab area at 553, 205; grid at 12, 24; slots 42 across), drag to slot 2, release.
			KeyDefaults.defaultKey = LoadStatus.loadState = 623;
			FrameData.frameTick = Animations.animName = 245;
			game.processTick();
			NameList.status = PendingQueue.pendingHead = 1;
			game.processTick();
			KeyDefaults.defaultKey = 665;
			for (int i = 0; i < 6; i++)
				game.processTick();
			NameList.status = 0;
			game.processTick();
			assertEquals(Arrays.asList(1, 0, 2), Arrays.asList(grid.tileIds[0], grid.tileIds[1], grid.tileIds[2]));
			int[][] served = WalkAndInterfaces.inventory(StandIns.server.session("invtest"));
			StandIns.tickUntil(() -> served[0][1] == 0 && served[0][2] == 2);
		} finally {
			StandIns.stop();
		}
	}
}
