/*
 * Tests the title screen's login input, its bitmap font and its flame effect by driving the
 * client's static state directly, with no server. Mouse and key events go straight to the
 * listeners held in static fields, and one game tick then applies them. The font test draws into a
 * bound pixel array and counts coloured pixels, and the flame test sums rows of the intensity
 * buffer after many updates. Static fields that a test swaps are put back in finally blocks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

public class TitleScreenTest {

	private final Canvas canvas = new Canvas();
	private final client game = new client();

	/**
	 * The press comes before the tick and the release after it, so the tick sees the button held
	 * at (x, y).
	 */
	private void click(int x, int y) {
		MapLoader.ticker.mouseMoved(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0L, 0, x, y, 0, false));
		MapLoader.ticker.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0L, 0, x, y, 1, false));
		game.processTick();
		MapLoader.ticker.mouseReleased(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0L, 0, x, y, 1, false));
	}

	/**
	 * Sends one key press per character, all with the same key code.
	 */
	private void type(int keyCode, String text) {
		for (char ch : text.toCharArray())
			IntHashMap.menuState.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0L, 0, keyCode, ch));
	}

	/**
	 * ISO-8859-1 maps each stored byte to one char, so the field's raw contents compare as a
	 * string.
	 */
	private static String text(StringNode node) {
		return new String(node.bytes, 0, node.length, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	@Test
	public void typedNameAndPasswordLandInTheFieldsAndLoginMovesToState20() {
		Frame shown = GameShell.frame;
		GameShell.frame = new Frame();
		try {
			LoginState.stage = 10;
			Ticker.loginScreen = 0;
			client.usernameInput = client.passwordInput = client.blankText;
			click(202 + 260, 171 + 120); // Existing User
			assertEquals(2, Ticker.loginScreen);
			// \u00a7 and \u00f6 are not allowed; the name stops at 12 characters, the password at 20.
			type(KeyEvent.VK_UNDEFINED, "Ma\u00a7rlo the grey wanderer");
			type(KeyEvent.VK_TAB, "\t");
			type(KeyEvent.VK_UNDEFINED, "s3cr\u00f6et-password-that-is-long");
			// The password becomes "s3cret-password-that-is-long" without the ö, is capped to
			// "s3cret-password-that", and the backspace leaves 19 characters.
			type(KeyEvent.VK_BACK_SPACE, "\b");
			game.processTick();
			assertEquals("Marlo the gr", text(client.usernameInput));
			assertEquals("s3cret-password-tha", text(client.passwordInput));
			click(202 + 100, 171 + 150); // Login
			assertEquals(20, LoginState.stage);
		} finally {
			GameShell.frame.dispose();
			GameShell.frame = shown;
		}
	}

	@Test
	public void fontDrawsTextInTheTaggedColourAndLeavesTheTagOut() throws Exception {
		SceneRenderer.decodeSprites((byte) 13, Files.readAllBytes(Paths.get("stubs/data/8/2-b12_full/0")));
		BitmapFont font = AudioResampler.createSource((byte) -13);
		int[] pixels = new int[100 * 30];
		Raster2.bindBuffer(pixels, 100, 30);
		font.drawText(TextFactory.create(0, "@yel@Hi"), 2, 20, 0xffffff, true);
		int yellow = 0;
		for (int pixel : pixels)
			if (pixel == 0xffff00)
				yellow++;
		assertTrue(yellow > 10);
		// The colour tag adds no width to the measured text.
		assertEquals(font.measureText(TextFactory.create(0, "Hi")), font.measureText(TextFactory.create(0, "@yel@Hi")));
		assertTrue(font.lineHeight > 6 && font.lineHeight < 16);
	}

	@Test
	public void flamesRiseFromTheBottomAndBurnOutBeforeTheTop() {
		// 32768 is 128 columns by 256 rows, the layout the sums below index.
		Scene.flameHeat = new int[32768];
		EffectData.buffer = new int[32768];
		EffectBuffers.buffer = new int[32768];
		MusicState.workBuffer = new int[32768];
		LoginArea.init(null, 0);
		boolean loaded = TitleScreen.loaded;
		TitleScreen.loaded = true;
		try {
			for (int tick = 0; tick < 300; tick++)
				ErrorWrapper.update(-82);
		} finally {
			TitleScreen.loaded = loaded;
		}
		int top = 0;
		int bottom = 0;
		for (int x = 0; x < 128; x++) {
			top += FlameBuffer.intensity[x];
			// Row 250 near the bottom; a total above 12800 means an average heat above 100 per
			// column.
			bottom += FlameBuffer.intensity[x + 250 * 128];
		}
		assertEquals(0, top);
		assertTrue(bottom > 128 * 100);
	}
}
