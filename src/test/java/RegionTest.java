import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stand-ins' region (stubs.MakeRegion: region 50, 50) after a login: the region packet (34)
 * builds the scene and the collision maps, the game view draws it and the minimap takes clicks.
 */
public class RegionTest {

	private static client game;

	@BeforeClass
	public static void logIn() throws Exception {
		game = StandIns.start();
		// Ticks until the login reaches state 30.
		StandIns.logIn("walker", 30);
		// The first player update places the local player.
		StandIns.tickUntil(() -> MapRenderer.localEntity != null);
	}

	@AfterClass
	public static void stop() throws Exception {
		StandIns.stop();
	}

	@Test
	public void theRegionPacketBuildsSceneryAndCollision() {
		// A tree (loc 0) at 3220, 3220 and the pen's west wall (loc 1) at 3236, 3230.
		int treeX = 3220 - CameraState.baseX;
		// Scene arrays take local tiles: the world position minus the scene's base.
		int treeY = 3220 - ViewOrigin.baseY;
		// Bits 14 and up of a tag hold the loc id. The tree's id is 0, so the next line checks
		// that a tag exists at all.
		assertEquals(0, Camera.scene.getDecorationTag(0, treeX, treeY) >> 14 & 0x7fff);
		assertNotEquals(0, Camera.scene.getDecorationTag(0, treeX, treeY));
		assertTrue((Renderable.collisionMaps[0].tileFlags[treeX][treeY] & 0x100) != 0);
		int wallX = 3236 - CameraState.baseX;
		int wallY = 3230 - ViewOrigin.baseY;
		assertEquals(1, Camera.scene.getWallTypeId(0, wallX, wallY) >> 14 & 0x7fff);
		// The west wall blocks the step from the west.
		assertTrue((Renderable.collisionMaps[0].tileFlags[wallX][wallY] & 0x80) != 0);
		// Two tiles away on both axes the flag is clear, so it is not set on every tile.
		assertEquals(0, Renderable.collisionMaps[0].tileFlags[wallX + 2][wallY + 2] & 0x100);
	}

	@Test
	public void theGameViewDrawsTheScene() {
		game.processFrame();
		Set<Integer> colours = new HashSet<>();
		for (int pixel : MenuArea.gameView.pixels)
			colours.add(pixel);
		// More than 20 distinct colours means a scene was drawn, not just a cleared buffer.
		assertTrue(colours.size() > 20);
	}

	@Test
	public void theSceneryFileIsReadWithTheRegionPacketsKeys() {
		int region = 0;
		// Region ids pack x << 8 | y. If no entry matches, this loop runs off the array and
		// throws.
		while (MapIndex.regionIds[region] != (50 << 8 | 50))
			region++;
		int group = TileData.landscapeFileIds[region];
		// Cloned because keys[2] is changed below, and the client's own copy must stay as it is.
		int[] keys = MapGrid.regionKeys[region].clone();
		byte[] stored = CacheIndex.mapIndex.getFile((byte) 0, group, 0);
		byte[] scenery = CacheIndex.mapIndex.getEncryptedFile(keys, -2353, 0, group);
		// Decrypted, the file starts with the first tree: loc id delta 1, position (12, 52) + 1
		// as a two-byte smart, then type 10 << 2. As stored, it does not.
		byte[] firstTree = { 1, (byte) 0x83, 0x35, 40 };
		assertArrayEquals(firstTree, Arrays.copyOf(scenery, 4));
		assertFalse(Arrays.equals(firstTree, Arrays.copyOf(stored, 4)));
		assertArrayEquals(scenery, VertexNormal.objectData[region]);
		// Changing one key word must spoil the decryption.
		keys[2]++;
		assertFalse(Arrays.equals(firstTree, Arrays.copyOf(CacheIndex.mapIndex.getEncryptedFile(keys, -2353, 0, group), 4)));
	}

	@Test
	public void aMinimapClickSetsTheFlag() {
		MinimapState.yaw = 0;
		BufferPool.yawOffset = 0;
		FileCache.pendingCount = 0;
		// The map's centre is at 648, 84 on the canvas, 4 pixels a tile: 2 tiles east.
		GameState.clickMode = 1;
		// 656 - 648 = 8 pixels, at 4 pixels a tile, is 2 tiles east. Row 84 is the centre, so the
		// tile's y stays the player's.
		ClientUtil.clickX = 656;
		EntityRegistry.clickY = 84;
		ObjectDefinition.drawSelectionMarker(0);
		// Fine coordinates are 128 to a tile, so >> 7 gives the tile.
		assertEquals((MapRenderer.localEntity.fineX >> 7) + 2, FlagMarker.spriteFlag);
		assertEquals(MapRenderer.localEntity.fineY >> 7, FlagPosition.tileY);
	}

	@Test
	public void aClickOnANearTileOfTheGameViewPicksIt() {
		// The tile 3 south of the player lies in the game view's lower part, near the camera.
		MinimapState.yaw = 0;
		game.processFrame();
		Locations tile = new Locations();
		// & ~127 gives the tile's corner and + 64 its centre. The next line moves 3 * 128 fine
		// units, or three tiles, south.
		tile.fineX = (MapRenderer.localEntity.fineX & ~127) + 64;
		tile.fineY = (MapRenderer.localEntity.fineY & ~127) - 3 * 128 + 64;
		// project gives false when the point cannot be placed on the screen.
		assertTrue(GameUi.project(tile, 0) && tile.screenY > 250);
		// The shell's mouse position, then a left click there ("Walk here"); the game view is at 4, 4.
		KeyDefaults.defaultKey = LoadStatus.loadState = tile.screenX + 4;
		FrameData.frameTick = Animations.animName = tile.screenY + 4;
		game.processTick();
		PendingQueue.pendingHead = 1;
		game.processTick();
		game.processFrame();
		game.processTick();
		assertEquals(tile.fineX >> 7, FlagMarker.spriteFlag);
		assertEquals(tile.fineY >> 7, FlagPosition.tileY);
	}
}
