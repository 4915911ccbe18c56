package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's actor data: writes into stubs/data the config types and placeholder
 * models that the players and NPCs of the game-server stand-in need.
 *
 * Written: identity kits 0 (head), 2 (torso), 3 (arms), 5 (legs) in config group 3; NPC type 0
 * ("Guide") in config group 9; sequences 0 (stand), 1 (walk), 2 (sparkle) in config group 12;
 * spot animation 0 in config group 13; frame set 0 (frames 0-4) in archive 0, frame base 0 in
 * archive 1; models 100-105 in archive 7. The formats are the client's: kits
 * (MembershipPanel.readEntries), NPC types (ObjectDefinition.decodeFields), sequences
 * (Animation.decode), spot animations (SpotAnimation.decode), frames (AnimationSet.loadFrames),
 * frame bases (Skeleton.decode), models (Model(byte[])). Kit faces carry the colours the
 * appearance recolours (ModelSource.BASE_COLOURS). Run once:
 * java -cp target/classes:target/test-classes stubs.MakeActors [data folder]
 */
public final class MakeActors {

	/** Vertex labels: 0 the body, 1 the left leg, 2 the right leg, 3 the arms. */
	static final int BODY = 0, LEFT = 1, RIGHT = 2, ARMS = 3;

	/** The colours the appearance recolours: hair, torso, legs, feet, skin. */
	static final int HAIR = 1000, TORSO = 2000, LEGS = 3000, SKIN = 5000;

	public static void main(String[] args) throws IOException {
		File data = new File(args.length > 0 ? args[0] : "stubs/data");
		Mesh head = new Mesh();
		head.box(-20, -160, -20, 20, -200, 20, SKIN, BODY);
		head.box(-22, -196, -22, 22, -206, 22, HAIR, BODY);
		write(data, "7/100/0", head.encode());
		Mesh torso = new Mesh();
		torso.box(-30, -90, -16, 30, -160, 16, TORSO, BODY);
		write(data, "7/101/0", torso.encode());
		Mesh arms = new Mesh();
		arms.box(-42, -95, -8, -30, -155, 8, SKIN, ARMS);
		arms.box(30, -95, -8, 42, -155, 8, SKIN, ARMS);
		write(data, "7/102/0", arms.encode());
		Mesh legs = new Mesh();
		legs.box(-26, 0, -10, -4, -90, 10, LEGS, LEFT);
		legs.box(4, 0, -10, 26, -90, 10, LEGS, RIGHT);
		write(data, "7/103/0", legs.encode());
		Mesh guide = new Mesh();
		guide.box(-28, 0, -28, 28, -110, 28, MakeRegion.hsl(0x8a4fb0), BODY);
		guide.box(-18, -110, -18, 18, -150, 18, MakeRegion.hsl(0xd8b090), BODY);
		write(data, "7/104/0", guide.encode());
		Mesh sparkle = new Mesh();
		sparkle.diamond(0, -60, 0, 24, 30, MakeRegion.hsl(0xf0e040), BODY);
		write(data, "7/105/0", sparkle.encode());

		write(data, "2/3/0", kit(0, 100));
		write(data, "2/3/2", kit(2, 101));
		write(data, "2/3/3", kit(3, 102));
		write(data, "2/3/5", kit(5, 103));
		write(data, "2/9/0", npc("Guide", 104));
		// Frame 0 rest, 1 body a little down, 2 and 3 the legs apart each way, 4 raised up.
		write(data, "0/0/0", frame());
		write(data, "0/0/1", frame(0, 0, 3, 0));
		write(data, "0/0/2", frame(1, 0, 0, 18, 2, 0, 0, -18));
		write(data, "0/0/3", frame(1, 0, 0, -18, 2, 0, 0, 18));
		write(data, "0/0/4", frame(0, 0, -40, 0));
		// Base 0: group g moves the vertices labelled g (type 1, a translation).
		write(data, "1/0/0", new byte[] { 3, 1, 1, 1, 4, BODY, LEFT, RIGHT, ARMS, 1, LEFT, 1, RIGHT });
		write(data, "2/12/0", sequence(0, 30, 1, 30));
		write(data, "2/12/1", sequence(2, 8, 0, 4, 3, 8, 0, 4));
		write(data, "2/12/2", sequence(0, 5, 4, 5, 0, 5));
		write(data, "2/13/0", new byte[] { 1, 0, 105, 2, 0, 2, 0 });
	}

	private static void write(File root, String path, byte[] bytes) throws IOException {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	/** An identity kit: op 1 body part, op 2 one body model, op 60 the same as head model. */
	static byte[] kit(int part, int model) {
		return new byte[] { 1, (byte) part, 2, 1, (byte) (model >> 8), (byte) model, 60, (byte) (model >> 8),
				(byte) model, 0 };
	}

	/** An NPC type: op 1 one model, op 2 name, op 12 size 1, op 13 stand 0, op 14 walk 1. */
	static byte[] npc(String name, int model) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(1);
		out.write(1);
		out.write(model >> 8);
		out.write(model);
		out.write(2);
		out.writeBytes(name.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		out.write(0);
		out.writeBytes(new byte[] { 12, 1, 13, 0, 0, 14, 0, 1, 0 });
		return out.toByteArray();
	}

	/** A frame of base 0: (group, x, y, z) quadruples. */
	static byte[] frame(int... steps) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(0);
		out.write(steps.length / 4);
		for (int i = 0; i < steps.length; i += 4) {
			out.write(steps[i]);
			for (int k = 1; k < 4; k++) {
				out.write(steps[i + k] >> 8);
				out.write(steps[i + k]);
			}
		}
		return out.toByteArray();
	}

	/** A sequence of frame set 0 from (frame, duration) pairs, looping from the start. */
	static byte[] sequence(int... frames) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(1);
		out.write(frames.length / 2);
		for (int i = 0; i < frames.length; i += 2) {
			out.writeBytes(new byte[] { 0, 0, 0, (byte) frames[i], 0, (byte) frames[i + 1] });
		}
		out.write(2);
		out.write(0);
		out.write(frames.length / 2);
		out.write(0);
		return out.toByteArray();
	}

	/** A model of triangles with 16-bit HSL colours and a label on every vertex. */
	static final class Mesh {
		final List<int[]> vertices = new ArrayList<>();
		final List<int[]> faces = new ArrayList<>();

		int vertex(int x, int y, int z, int label) {
			vertices.add(new int[] { x, y, z, label });
			return vertices.size() - 1;
		}

		void face(int a, int b, int c, int colour) {
			faces.add(new int[] { a, b, c, colour });
		}

		/** A box from (x0, y0, z0) to (x1, y1, z1); y1 is the top (more negative). */
		void box(int x0, int y0, int z0, int x1, int y1, int z1, int colour, int label) {
			int[] v = new int[8];
			for (int i = 0; i < 8; i++)
				v[i] = vertex((i & 1) == 0 ? x0 : x1, (i & 2) == 0 ? y0 : y1, (i & 4) == 0 ? z0 : z1, label);
			int[][] quads = { { 0, 1, 3, 2 }, { 4, 6, 7, 5 }, { 0, 2, 6, 4 }, { 1, 5, 7, 3 }, { 0, 4, 5, 1 }, { 2, 3, 7, 6 } };
			for (int[] q : quads) {
				face(v[q[0]], v[q[1]], v[q[2]], colour);
				face(v[q[0]], v[q[2]], v[q[3]], colour);
			}
		}

		/** A double pyramid around (x, y, z). */
		void diamond(int x, int y, int z, int radius, int half, int colour, int label) {
			int top = vertex(x, y - half, z, label);
			int bottom = vertex(x, y + half, z, label);
			int[] ring = { vertex(x - radius, y, z, label), vertex(x, y, z - radius, label), vertex(x + radius, y, z, label),
					vertex(x, y, z + radius, label) };
			for (int i = 0; i < 4; i++) {
				face(top, ring[i], ring[(i + 1) % 4], colour);
				face(bottom, ring[(i + 1) % 4], ring[i], colour);
			}
		}

		byte[] encode() {
			ByteArrayOutputStream flags = new ByteArrayOutputStream(), types = new ByteArrayOutputStream(),
					labels = new ByteArrayOutputStream(), faceData = new ByteArrayOutputStream(),
					colours = new ByteArrayOutputStream(), dx = new ByteArrayOutputStream(),
					dy = new ByteArrayOutputStream(), dz = new ByteArrayOutputStream();
			int[] last = new int[3];
			for (int[] v : vertices) {
				flags.write(7);
				smart(dx, v[0] - last[0]);
				smart(dy, v[1] - last[1]);
				smart(dz, v[2] - last[2]);
				labels.write(v[3]);
				last = v;
			}
			int base = 0;
			for (int[] f : faces) {
				types.write(1);
				smart(faceData, f[0] - base);
				smart(faceData, f[1] - f[0]);
				smart(faceData, f[2] - f[1]);
				base = f[2];
				colours.write(f[3] >> 8);
				colours.write(f[3]);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (ByteArrayOutputStream part : List.of(flags, types, labels, faceData, colours, dx, dy, dz))
				out.writeBytes(part.toByteArray());
			for (int t : new int[] { vertices.size(), faces.size() }) {
				out.write(t >> 8);
				out.write(t);
			}
			// No textured faces, no face types, one priority (0), no alpha, no face labels, vertex
			// labels.
			out.writeBytes(new byte[] { 0, 0, 0, 0, 0, 1 });
			for (ByteArrayOutputStream part : List.of(dx, dy, dz, faceData)) {
				out.write(part.size() >> 8);
				out.write(part.size());
			}
			return out.toByteArray();
		}

		/** Writes a signed smart: one byte for -64..63, else two. */
		static void smart(ByteArrayOutputStream out, int value) {
			if (value >= -64 && value < 64) {
				out.write(value + 64);
			} else {
				out.write(value + 49152 >> 8);
				out.write(value + 49152);
			}
		}
	}
}
