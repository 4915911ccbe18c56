import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An interface component's sprite, as the interface drawing asks for it (NpcDefinition.getModelFor
 * through ClientStateHandler.tryOpenWindow), against the stand-in's data.
 */
public class SpriteTest {

	@BeforeClass
	public static void start() throws Exception {
		StandIns.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		StandIns.stop();
	}

	@Test
	public void aComponentSpriteIsFileZeroOfTheGroupItNames() throws Exception {
		// The message box's icon (interface 0, component 5) names sprite group 905: a 24 x 24 gold
		// disc with a dark rim.
		StandIns.waitFor(() -> MapRenderer.loadInterface(-1, 0));
		NpcDefinition icon = Interfaces.components[0][5];
		// The sprite group arrives later from the update server, so until then the call gives
		// null.
		StandIns.waitFor(() -> icon.getModelFor(false, -23772) != null);
		Sprite sprite = icon.getModelFor(false, -23772);
		assertEquals(24, sprite.width);
		assertEquals(24, sprite.height);
		// (12, 12) is the disc's centre, (12, 1) is its rim, and the corner (0, 0) lies outside
		// the disc.
		assertEquals(0xe8c030, sprite.pixels[12 + 12 * 24]);
		assertEquals(0x6b4a10, sprite.pixels[12 + 1 * 24]);
		assertEquals(0, sprite.pixels[0]);
	}
}
