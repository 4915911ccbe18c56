package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the game's varp types (config archive 2, group 16, file = varp id): writes
 * stubs/data/2/16/<id> for the varps that carry a client setting, each opcode 5 (u16 setting
 * type, the type FileCache.applySetting acts on) then 0 (MenuOptions.readOptions). A varp with
 * no file has type 0: a plain value.
 * Run: java -cp target/classes:target/test-classes stubs.MakeSettings [data dir]
 */
public final class MakeSettings {

	/** Varp id, setting type: brightness 1, music volume 3, effects volume 4, mouse buttons 5,
	 * chat effects 6, split private chat 8, accept aid 9, area sound volume 10. */
	static final int[][] SETTINGS = { { 166, 1 }, { 168, 3 }, { 169, 4 }, { 170, 5 }, { 171, 6 }, { 287, 8 },
			{ 427, 9 }, { 872, 10 } };

	public static void main(String[] args) throws IOException {
		File group = new File(args.length > 0 ? args[0] : "stubs/data", "2/16");
		group.mkdirs();
		for (int[] setting : SETTINGS) {
			Files.write(new File(group, String.valueOf(setting[0])).toPath(),
					new byte[] { 5, (byte) (setting[1] >> 8), (byte) setting[1], 0 });
		}
	}
}
