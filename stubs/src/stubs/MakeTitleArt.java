package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the title screen's login box art: writes the box (titlebox, 360x200) and its
 * button (titlebutton, 144x40) as plain opaque panels into stubs/data/8/<id>-<name>/0, so that
 * drawing them clears what the box showed before. Run once:
 * java -cp target/classes:target/test-classes stubs.MakeTitleArt [data folder]
 */
public final class MakeTitleArt {

	public static void main(String[] args) throws IOException {
		File data = new File(args.length > 0 ? args[0] : "stubs/data");
		write(new File(data, "8/4-titlebox"), 360, 200);
		write(new File(data, "8/5-titlebutton"), 144, 40);
	}

	/**
	 * One sprite: a dark panel (palette entry 1) with a lighter one-pixel border (entry 2).
	 */
	private static void write(File group, int width, int height) throws IOException {
		byte[] pixels = new byte[width * height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				pixels[x + y * width] = (byte) (x == 0 || y == 0 || x == width - 1 || y == height - 1 ? 2 : 1);
		group.mkdirs();
		Files.write(new File(group, "0").toPath(), MakeFonts.spriteGroup(width, height, new int[] { 0x201810, 0x705840 },
				new int[1], new int[] { width }, new int[] { height }, new byte[][] { pixels }));
	}
}
