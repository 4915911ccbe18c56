package stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the game's font art: draws the four font sprite groups (p11_full, p12_full,
 * b12_full, q8_full) from JDK fonts into stubs/data/8/<id>-<name>/0, in the sprite-group format
 * that SceneRenderer.decodeSprites reads. Glyph c (a Latin-1 byte) is one sprite as wide as the
 * font's advance for c, cropped to its inked rows; its y offset is the first inked row below the
 * line top, so a capital sits on the baseline at the bottom of 'A'. Run once:
 * java -cp target/classes:target/test-classes stubs.MakeFonts [data folder]
 */
public final class MakeFonts {

	static final String[] NAMES = { "p11_full", "p12_full", "b12_full", "q8_full" };
	static final Font[] FONTS = { new Font(Font.SANS_SERIF, Font.PLAIN, 11), new Font(Font.SANS_SERIF, Font.PLAIN, 12),
			new Font(Font.SANS_SERIF, Font.BOLD, 12), new Font(Font.SERIF, Font.ITALIC, 14) };
	/** The group ids of the fonts in archive 8. */
	static final int FIRST_GROUP = 0;

	public static void main(String[] args) throws IOException {
		File data = new File(args.length > 0 ? args[0] : "stubs/data");
		for (int i = 0; i < NAMES.length; i++) {
			File group = new File(data, "8/" + (FIRST_GROUP + i) + "-" + NAMES[i]);
			group.mkdirs();
			Files.write(new File(group, "0").toPath(), encode(FONTS[i]));
		}
	}

	/**
	 * The sprite group of font: 256 glyphs, palette [transparent, white].
	 */
	static byte[] encode(Font font) {
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		FontMetrics metrics = probe.getGraphics().getFontMetrics(font);
		int ascent = metrics.getAscent();
		int boxHeight = ascent + metrics.getDescent();
		int[] offsetsY = new int[256];
		int[] widths = new int[256];
		int[] heights = new int[256];
		byte[][] glyphs = new byte[256][];
		int maxWidth = 0;
		for (int c = 0; c < 256; c++) {
			if (c < 32 || c > 126 && c < 160) {
				glyphs[c] = new byte[0];
				continue;
			}
			int width = metrics.charWidth((char) c);
			boolean[] ink = new boolean[Math.max(1, width) * boxHeight];
			if (width > 0) {
				BufferedImage image = new BufferedImage(width, boxHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
				g.setFont(font);
				g.setColor(Color.WHITE);
				g.drawString(String.valueOf((char) c), 0, ascent);
				g.dispose();
				for (int y = 0; y < boxHeight; y++)
					for (int x = 0; x < width; x++)
						ink[y * width + x] = (image.getRGB(x, y) & 0xffffff) != 0;
			}
			int top = boxHeight;
			int bottom = 0;
			for (int y = 0; y < boxHeight; y++)
				for (int x = 0; x < width; x++)
					if (ink[y * width + x]) {
						top = Math.min(top, y);
						bottom = y + 1;
					}
			if (bottom == 0)
				top = 0;
			widths[c] = width;
			heights[c] = bottom - top;
			offsetsY[c] = top;
			glyphs[c] = new byte[width * heights[c]];
			for (int y = top; y < bottom; y++)
				for (int x = 0; x < width; x++)
					glyphs[c][(y - top) * width + x] = (byte) (ink[y * width + x] ? 1 : 0);
			maxWidth = Math.max(maxWidth, width);
		}
		return spriteGroup(maxWidth, boxHeight, new int[] { 0xffffff }, offsetsY, widths, heights, glyphs);
	}

	/**
	 * A sprite group: each sprite's pixels (row order), the palette after its transparent entry
	 * 0, then the trailer (full width and height, palette size - 1, the x offsets (all 0), y
	 * offsets, widths and heights, the sprite count).
	 */
	static byte[] spriteGroup(int fullWidth, int fullHeight, int[] palette, int[] offsetsY, int[] widths, int[] heights,
			byte[][] sprites) {
		int count = sprites.length;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c = 0; c < count; c++) {
			out.write(0);
			out.write(sprites[c], 0, sprites[c].length);
		}
		for (int colour : palette)
			writeMedium(out, colour);
		writeShort(out, fullWidth);
		writeShort(out, fullHeight);
		out.write(palette.length);
		for (int c = 0; c < count; c++)
			writeShort(out, 0);
		for (int c = 0; c < count; c++)
			writeShort(out, offsetsY[c]);
		for (int c = 0; c < count; c++)
			writeShort(out, widths[c]);
		for (int c = 0; c < count; c++)
			writeShort(out, heights[c]);
		writeShort(out, count);
		return out.toByteArray();
	}

	private static void writeShort(ByteArrayOutputStream out, int value) {
		out.write(value >> 8);
		out.write(value);
	}

	private static void writeMedium(ByteArrayOutputStream out, int value) {
		out.write(value >> 16);
		out.write(value >> 8);
		out.write(value);
	}
}
