package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Stand-in for the game's item data: writes into stubs/data the item types and placeholder models
 * that the ground items of the game-server stand-in (ZoneCommands) show.
 *
 * Written: item types 0 ("Coins": stackable, cost 1) and 1 ("Gem": cost 100) in config group 10,
 * their models 200 (a flat yellow box) and 201 (a blue box) in archive 7. Item types are opcode
 * lists ending in 0 as AnimationSet.get decodes them (1 = u16 model, 2 = name, 4 = u16 icon zoom,
 * 5 = u16 icon pitch, 11 = stackable, 12 = i32 cost); models as Model(byte[]) decodes them. Run once:
 * java -cp target/classes:target/test-classes stubs.MakeItems [data folder]
 */
public final class MakeItems {

	public static void main(String[] args) throws IOException {
		File data = new File(args.length > 0 ? args[0] : "stubs/data");
		write(data, "2/10/0", item("Coins", 200, true, 1, 700, 400));
		write(data, "2/10/1", item("Gem", 201, false, 100, 700, 200));
		write(data, "7/200/0", box(14, 6, MakeRegion.hsl(0xd8b020)));
		write(data, "7/201/0", box(10, 14, MakeRegion.hsl(0x3050e0)));
	}

	private static void write(File root, String path, byte[] bytes) throws IOException {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	static byte[] item(String name, int model, boolean stackable, int cost, int zoom, int pitch) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(1);
		out.write(model >> 8);
		out.write(model);
		out.write(2);
		out.write(name.getBytes(), 0, name.length());
		out.write(0);
		for (int[] op : new int[][] { { 4, zoom }, { 5, pitch } }) {
			out.write(op[0]);
			out.write(op[1] >> 8);
			out.write(op[1]);
		}
		if (stackable)
			out.write(11);
		out.write(12);
		for (int shift = 24; shift >= 0; shift -= 8)
			out.write(cost >> shift);
		out.write(0);
		return out.toByteArray();
	}

	/**
	 * A model of one box standing on the ground, half as wide as given and as tall, in one HSL
	 * colour: 8 vertices, 12 triangles (face type 1: three signed-smart index deltas).
	 */
	static byte[] box(int half, int height, int colour) {
		ByteArrayOutputStream flags = new ByteArrayOutputStream(), types = new ByteArrayOutputStream(),
				faceData = new ByteArrayOutputStream(), colours = new ByteArrayOutputStream(), dx = new ByteArrayOutputStream(),
				dy = new ByteArrayOutputStream(), dz = new ByteArrayOutputStream();
		int[] last = new int[3];
		for (int i = 0; i < 8; i++) {
			int[] v = { (i & 1) == 0 ? -half : half, (i & 2) == 0 ? 0 : -height, (i & 4) == 0 ? -half : half };
			flags.write(7);
			MakeActors.Mesh.smart(dx, v[0] - last[0]);
			MakeActors.Mesh.smart(dy, v[1] - last[1]);
			MakeActors.Mesh.smart(dz, v[2] - last[2]);
			last = v;
		}
		int[][] quads = { { 0, 1, 3, 2 }, { 4, 6, 7, 5 }, { 0, 2, 6, 4 }, { 1, 5, 7, 3 }, { 0, 4, 5, 1 }, { 2, 3, 7, 6 } };
		int base = 0;
		for (int[] q : quads) {
			for (int[] f : new int[][] { { q[0], q[1], q[2] }, { q[0], q[2], q[3] } }) {
				types.write(1);
				MakeActors.Mesh.smart(faceData, f[0] - base);
				MakeActors.Mesh.smart(faceData, f[1] - f[0]);
				MakeActors.Mesh.smart(faceData, f[2] - f[1]);
				base = f[2];
				colours.write(colour >> 8);
				colours.write(colour);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (ByteArrayOutputStream part : List.of(flags, types, faceData, colours, dx, dy, dz))
			out.write(part.toByteArray(), 0, part.size());
		// 8 vertices, 12 faces; no textured faces, no face types, one priority (0), no alpha, no
		// labels; then the lengths of the x, y, z and face streams.
		out.write(new byte[] { 0, 8, 0, 12, 0, 0, 0, 0, 0, 0 }, 0, 10);
		for (ByteArrayOutputStream part : List.of(dx, dy, dz, faceData)) {
			out.write(part.size() >> 8);
			out.write(part.size());
		}
		return out.toByteArray();
	}
}
