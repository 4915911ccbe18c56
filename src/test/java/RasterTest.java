/*
 * Draws into a 100 x 100 pixel array that is bound as the raster before each test, with the 3D
 * viewport reset and brightness 0.8. Each test checks drawn shapes by counting or sampling pixels,
 * where 0 means untouched. Rasterizer3D keeps its alpha, shading mode and texture source in static
 * fields shared by all tests, so a test that changes them puts them back in finally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

public class RasterTest {

	/**
	 * JUnit makes a new instance for each test, so every test starts on an all-zero array.
	 */
	private final int[] pixels = new int[100 * 100];

	@Before
	public void bindRaster() {
		Raster2.bindBuffer(pixels, 100, 100);
		Rasterizer3D.setViewportToClip(null);
		Rasterizer3D.setBrightness(0.8);
	}

	/**
	 * Counts the pixels written with a non-zero colour; drawing black would not be counted.
	 */
	private int drawn() {
		int count = 0;
		for (int pixel : pixels) {
			if (pixel != 0) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void shadedTriangleFillsItsAreaWithShadesOfThePalette() {
		// The first three arguments are the y values and the next three the x values: the top
		// corner is (50, 10), the bottom corners (10, 80) and (90, 80), so the box is 80 wide and
		// 70 high and half of it is 2800 pixels.
		Rasterizer3D.drawShadedTriangle(10, 80, 80, 50, 10, 90, 1000, 20000, 40000);
		// Half of the 80 x 70 box, give or take the edges.
		assertTrue(drawn() > 2600 && drawn() < 2900);
		assertEquals(0, pixels[5]);
		// The pixel near the top corner and the one near the bottom edge get different colours
		// from the three different corner shades.
		assertNotEquals(pixels[50 + 20 * 100], pixels[50 + 79 * 100]);
	}

	@Test
	public void translucentTrianglesBlendEachPixelWithItsOwnBackground() {
		// A non-zero alpha makes every triangle below translucent.
		Rasterizer3D.alpha = 128;
		try {
			// Flat, then shaded with and without the four-pixel approximation.
			for (int path = 0; path < 3; path++) {
				// Path 0 is flat, path 1 shaded with the approximation, path 2 shaded without it.
				Rasterizer3D.approximateShading = path != 2;
				int[][] drawn = new int[2][];
				for (int background = 0; background < 2; background++) {
					Arrays.fill(pixels, 0);
					for (int y = 0; y < 100; y++) {
						// With background 1 the right half, x 50 to 99, is red; with background 0
						// the whole raster stays black.
						Arrays.fill(pixels, 50 + y * 100, 100 + y * 100, 0xff0000 * background);
					}
					if (path == 0) {
						Rasterizer3D.drawFlatTriangle(10, 80, 80, 50, 10, 90, 0x0000ff);
					} else {
						Rasterizer3D.drawShadedTriangle(10, 80, 80, 50, 10, 90, 1000, 20000, 40000);
					}
					drawn[background] = pixels.clone();
				}
				// Left of x 50 both backgrounds are black, so the blends there are the same.
				for (int y = 20; y < 80; y++) {
					// Column 49 lies inside the triangle right beside the red half, so a blend
					// that read a neighbouring pixel's background would differ between the two
					// runs.
					assertEquals(drawn[0][49 + y * 100], drawn[1][49 + y * 100]);
				}
			}
		} finally {
			Rasterizer3D.alpha = 0;
			Rasterizer3D.approximateShading = true;
		}
	}

	@Test
	public void texturedTriangleTakesItsPixelsFromTheTextureProvider() {
		final int[] texture = new int[64 * 64 * 4];
		Arrays.fill(texture, 0x00ff00);
		// Every texture id gets the same all-green pixel array.
		Rasterizer3D.setTextureSource(new TextureProvider() {
			public int[] getTexturePixels(int id, byte check) {
				return texture;
			}

			public int getAverageColor(int check, int id) {
				return 0;
			}

			public boolean isSmallTexture(int check, int id) {
				return true;
			}

			public boolean isOpaque(int id, int check) {
				return true;
			}
		});
		Rasterizer3D.drawTexturedTriangle(10, 80, 80, 50, 10, 90, 0, 0, 0, 0, -40, 40, -40, 30, 30, 512, 512, 512, 1);
		// The centre of the triangle takes the texture's green.
		assertEquals(0x00ff00, pixels[50 + 50 * 100]);
		assertEquals(0, pixels[5]);
	}

	@Test
	public void spritesAreClippedToTheRaster() {
		Sprite sprite = new Sprite(20, 20);
		Arrays.fill(sprite.pixels, 0xff0000);
		sprite.pixels[0] = 0;
		// Only the top-left 50 x 50 can be written from here on.
		Raster2.setClip(0, 0, 50, 50);
		// The sprite covers x 40 to 59 and y -5 to 14, clipped to x 40 to 49 and rows 0 to 14;
		// pixel 40 is sprite pixel (0, 5), not the transparent (0, 0).
		sprite.drawSprite(40, -5);
		assertEquals(0xff0000, pixels[40]);
		assertEquals(0xff0000, pixels[49 + 14 * 100]);
		assertEquals(0, pixels[50]);
		assertEquals(0, pixels[40 + 15 * 100]);
		sprite.drawSprite(0, 30);
		// A pixel of value 0 is transparent.
		assertEquals(0, pixels[30 * 100]);
		assertEquals(0xff0000, pixels[1 + 30 * 100]);

		IndexedSprite indexed = new IndexedSprite();
		indexed.width = indexed.fullWidth = 4;
		indexed.height = indexed.fullHeight = 4;
		indexed.pixels = new byte[16];
		Arrays.fill(indexed.pixels, (byte) 1);
		indexed.palette = new int[] {0, 0x0000ff};
		Arrays.fill(pixels, 0);
		// The 4 x 4 sprite covers x -2 to 1 and rows 40 to 43, so (1, 43) is painted with palette
		// entry 1 and (2, 40) stays clear.
		indexed.drawClipped(-2, 40);
		assertEquals(0x0000ff, pixels[1 + 43 * 100]);
		assertEquals(0, pixels[2 + 40 * 100]);
	}
}
