import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import org.junit.Test;

public class ModelTest {

	private static byte[] bytes(int... values) {
		byte[] data = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			data[i] = (byte) values[i];
		}
		return data;
	}

	/** A 200 x 200 square at z 10: vertices (-100,-100) (100,-100) (100,100) (-100,100). */
	private static byte[] square() {
		return bytes(
				7, 1, 2, 1, // vertex flags: which of the x, y, z deltas each vertex has
				1, 4, // face types: three deltas; then a, b swapped and a new c
				64 + 0, 64 + 2, 64 - 1, 64 + 2, // face data: faces (0, 2, 1) and (2, 0, 3)
				0x29, 0xbc, 0x29, 0xbc, // face colours
				0xbf, 0x9c, 0xc0, 0xc8, 0xbf, 0x38, // x deltas -100, 200, -200
				0xbf, 0x9c, 0xc0, 0xc8, // y deltas -100, 200
				64 + 10, // z delta 10
				0, 4, 0, 2, 0, 0, 0, 0, 0, 0, // 4 vertices, 2 faces, no textures, flags or labels
				0, 6, 0, 4, 0, 1, 0, 4); // stream lengths
	}

	@Test
	public void aModelDecodedFromItsBytesIsLitAndDrawn() throws Exception {
		// Model.load hands the archive's bytes to this constructor.
		Constructor<Model> decode = Model.class.getDeclaredConstructor(byte[].class);
		decode.setAccessible(true);
		// Decodes the square from its raw bytes through the constructor that Model.load uses,
		// which is not public.
		Model model = decode.newInstance((Object) square());
		assertArrayEquals(new int[] {-100, 100, 100, -100}, model.vertexX);
		assertArrayEquals(new int[] {-100, -100, 100, 100}, model.vertexY);
		assertArrayEquals(new int[] {10, 10, 10, 10}, model.vertexZ);
		// Face (0, 2, 1) and face (2, 0, 3) are split across the A, B and C arrays.
		assertArrayEquals(new int[] {0, 2}, model.faceVertA);
		assertArrayEquals(new int[] {2, 0}, model.faceVertB);
		assertArrayEquals(new int[] {1, 3}, model.faceVertC);

		int[] pixels = new int[100 * 100];
		// Draws into a 100 by 100 buffer, so the centre pixel is (50, 50).
		Raster2.bindBuffer(pixels, 100, 100);
		Rasterizer3D.setViewportToClip(null);
		Rasterizer3D.setBrightness(0.8);
		// As an interface model is drawn: lit, centred, then drawn 2000 units away.
		model.buildGroups();
		// Faces are grouped before lighting, as an interface model is prepared.
		model.applyLighting(64, 768, -50, -10, -50, true);
		Rasterizer3D.setViewCenter(50, 50);
		model.computeBounds();
		model.drawOriented(0, 0, 0, 0, 0, 0, 1990);
		int drawn = 0;
		for (int pixel : pixels) {
			drawn += pixel != 0 ? 1 : 0;
		}
		// 100 units at 2000 away is 25 pixels: a 50 x 50 square about the centre.
		assertTrue(drawn > 2300 && drawn <= 2600);
		assertNotEquals(0, pixels[50 + 50 * 100]);
		// Row 20 is 30 pixels above the centre, outside the square's 25-pixel half-width.
		assertEquals(0, pixels[50 + 20 * 100]);
	}
}
