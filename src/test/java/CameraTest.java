/*
 * One login serves all three tests, which drive the client by calling processTick and processFrame
 * directly or by waiting in StandIns.tickUntil. The session and player carry over between tests,
 * so each test takes its target tiles from the local player's current tile, never from fixed ones.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * In the game, an arrow key held through the shell's key listener turns the camera, and the
 * minimap's destination flag stays only until the player arrives.
 */
public class CameraTest {

	@BeforeClass
	public static void logIn() throws Exception {
		StandIns.start();
		StandIns.logIn("viewer", 30);
		StandIns.tickUntil(() -> MapRenderer.localEntity != null && MapRenderer.localEntity.displayName != null);
		// The key and focus events below need a non-null source component, so a Frame is made when
		// the shell has none.
		if (GameShell.frame == null)
			GameShell.frame = new Frame();
	}

	@AfterClass
	public static void stop() throws Exception {
		StandIns.stop();
	}

	@Test
	public void holdingLeftTurnsTheCameraAndALostFocusLetsItGo() throws Exception {
		int yaw = MinimapState.yaw;
		IntHashMap.menuState.keyPressed(new KeyEvent(GameShell.frame, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_LEFT,
				KeyEvent.CHAR_UNDEFINED));
		// Ten ticks and frames with the key held give the yaw time to change.
		for (int frame = 0; frame < 10; frame++) {
			StandIns.game.processTick();
			StandIns.game.processFrame();
		}
		assertNotEquals(yaw, MinimapState.yaw);
		IntHashMap.menuState.focusLost(new FocusEvent(GameShell.frame, FocusEvent.FOCUS_LOST));
		StandIns.game.processTick();
		// One tick after focus is lost, the held key's entry reads as released.
		assertFalse(Keyboard.pressed[96]);
	}

	@Test
	public void theFlagMarksTheWalksEndUntilThePlayerArrives() throws Exception {
		Locations local = MapRenderer.localEntity;
		int x = local.xPath[0] + 1;
		int y = local.yPath[0] - 2;
		Scene.hoverX = x;
		Scene.hoverY = y;
		StandIns.tickUntil(() -> FlagMarker.spriteFlag != 0);
		assertEquals(x, FlagMarker.spriteFlag);
		assertEquals(y, FlagPosition.tileY);
		StandIns.tickUntil(() -> FlagMarker.spriteFlag == 0);
		// A tile is 128 fine units, so shifting right by 7 gives the tile the player stands on.
		assertEquals(x, local.fineX >> 7);
		assertEquals(y, local.fineY >> 7);
	}

	@Test
	public void aClickOnABlockedTileWalksToItsSideNearestThePlayer() throws Exception {
		Locations local = MapRenderer.localEntity;
		int x = local.xPath[0] - 3;
		int y = local.yPath[0];
		// The target tile, three west of the player, is blocked as a 1 by 1 loc, so the walk ends
		// on x + 1, its side toward the player.
		Renderable.collisionMaps[Camera.plane].addBlockFlags(1, 0, 1, false, -4, y, x);
		Scene.hoverX = x;
		Scene.hoverY = y;
		StandIns.tickUntil(() -> FlagMarker.spriteFlag != 0);
		assertEquals(x + 1, FlagMarker.spriteFlag);
		assertEquals(y, FlagPosition.tileY);
		StandIns.tickUntil(() -> FlagMarker.spriteFlag == 0);
	}
}
