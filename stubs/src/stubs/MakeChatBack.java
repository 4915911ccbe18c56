package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the game's chat box background ("chatback", archive 8): writes
 * stubs/data/8/910-chatback/0, one 479 x 96 sprite of a plain light parchment colour in the
 * sprite-group format SceneRenderer.decodeSprites reads, so the chat box's dark text shows.
 * Run: java -cp target/classes:target/test-classes stubs.MakeChatBack [data dir]
 */
public final class MakeChatBack {

	static final int WIDTH = 479;
	static final int HEIGHT = 96;
	static final int COLOR = 0xd8cfb0;

	public static void main(String[] args) throws IOException {
		File group = new File(args.length > 0 ? args[0] : "stubs/data", "8/910-chatback");
		group.mkdirs();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0); // row order
		for (int i = 0; i < WIDTH * HEIGHT; i++)
			out.writeByte(1); // palette entry 1
		out.writeByte(COLOR >> 16);
		out.writeShort(COLOR & 0xffff);
		out.writeShort(WIDTH);
		out.writeShort(HEIGHT);
		out.writeByte(1); // palette size - 1
		int[] header = { 0, 0, WIDTH, HEIGHT }; // x offset, y offset, width, height
		for (int value : header)
			out.writeShort(value);
		out.writeShort(1);
		Files.write(new File(group, "0").toPath(), bytes.toByteArray());
	}
}
