package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's map data: writes one map region and what it needs into stubs/data.
 *
 * The region is x 50, y 50 (tiles 3200..3263 on both axes). The game server sends it in packet 34
 * with centre chunk (404, 404), plane 0; a walkable start tile is (3232, 3232).
 *
 * Written: archive 5 groups "m50_50" (terrain) and "l50_50" (scenery, XTEA-encrypted with KEYS),
 * config archive 2 group 1 (underlay types), group 4 (overlay types) and group 6 (loc types 0-2),
 * placeholder models 0-2 in archive 7, texture 0 in archive 9 group 0 with its sprite group 900 in
 * archive 8. Floor type files are opcode lists ending in 0: 1 = u24 colour (RGB), 2 = u8 texture,
 * 7 = u24 minimap colour. Run once:
 * java -cp target/classes:target/test-classes stubs.MakeRegion [data folder]
 */
public final class MakeRegion {

	/** The region's x and y, its centre chunk and a walkable start tile (world coordinates). */
	static final int REGION_X = 50, REGION_Y = 50, CENTRE_CHUNK_X = 404, CENTRE_CHUNK_Y = 404, START_X = 3232,
			START_Y = 3232;

	/** Loc types: a tree (type 10), a wall (type 0) and flowers (ground decoration, type 22). */
	static final int TREE = 0, WALL = 1, FLOWERS = 2;

	/** The XTEA keys of the region's scenery file, which the game server sends in the region packet. */
	static final int[] KEYS = { 0x1f2e3d4c, 0x5b6a7988, 0xc3b4a596, 0x0badf00d };

	public static void main(String[] args) throws IOException {
		File data = new File(args.length > 0 ? args[0] : "stubs/data");
		write(data, "5/0-m50_50/0", terrain());
		write(data, "5/1-l50_50/0", encrypt(scenery(), KEYS));
		// Underlays: 1 grass, 2 dirt; overlays: 1 stone path, 2 water (texture 0).
		write(data, "2/1/0", floor(0x4a8a2c, -1, -1));
		write(data, "2/1/1", floor(0x7a6240, -1, -1));
		write(data, "2/4/0", floor(0x8c8479, -1, -1));
		write(data, "2/4/1", floor(0x2a5a9c, 0, 0x2a5a9c));
		write(data, "2/6/0", loc("Tree", 0, 10, false));
		// The wall's lighting waits for its neighbours (opcode 22), so a run of walls is lit as one.
		write(data, "2/6/1", loc("Wall", 1, 0, false, 22));
		write(data, "2/6/2", loc("Flowers", 2, 22, true));
		write(data, "7/0/0", tree());
		write(data, "7/1/0", wall());
		write(data, "7/2/0", flowers());
		// Texture 0: sprite group 900, average colour (HSL) blue, opaque, scrolls 1 row a tick.
		write(data, "9/0/0", new byte[] { 900 >> 8, (byte) 900, (byte) (hsl(0x2a5a9c) >> 8), (byte) hsl(0x2a5a9c), 1, 1 });
		write(data, "8/900/0", waterSprite());
		write(data, "8/901-mapback/0", mapBack());
		write(data, "8/902-compass/0", compass());
		write(data, "8/903-mapdots/0", mapDots());
		write(data, "8/904-mapmarker/0", mapMarkers());
	}

	/**
	 * A sprite group: the sprites' palette indices (0 transparent) in row order, the palette, then
	 * the trailer (max width and height, palette size - 1, x offsets, y offsets, widths, heights,
	 * count). Each sprite is {width, height, pixels}.
	 */
	static byte[] spriteGroup(int[] palette, int[][]... sprites) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int maxWidth = 0, maxHeight = 0;
		for (int[][] sprite : sprites) {
			out.write(0);
			for (int value : sprite[1])
				out.write(value);
			maxWidth = Math.max(maxWidth, sprite[0][0]);
			maxHeight = Math.max(maxHeight, sprite[0][1]);
		}
		for (int rgb : palette)
			medium(out, rgb);
		short2(out, maxWidth);
		short2(out, maxHeight);
		out.write(palette.length);
		for (int block = 0; block < 4; block++) {
			for (int[][] sprite : sprites)
				short2(out, block < 2 ? 0 : sprite[0][block - 2]);
		}
		short2(out, sprites.length);
		return out.toByteArray();
	}

	private static void short2(ByteArrayOutputStream out, int value) {
		out.write(value >> 8);
		out.write(value);
	}

	/** A sprite of width x height whose pixel (x, y) is the palette index painter gives. */
	static int[][] sprite(int width, int height, java.util.function.IntBinaryOperator painter) {
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				pixels[x + y * width] = painter.applyAsInt(x, y);
		return new int[][] { { width, height }, pixels };
	}

	/**
	 * The minimap's back (172 x 156): the frame in stone grey, open (index 0) where the round map
	 * shows (centre 98, 80, radius 72: each row of it ends within columns 25 to 171, as the client's
	 * row table needs) and where the compass shows (centre 16, 16, radius 16).
	 */
	static byte[] mapBack() {
		return spriteGroup(new int[] { 0x3b362c }, sprite(172, 156, (x, y) -> {
			int mx = x - 98, my = y - 80, cx = x - 16, cy = y - 16;
			return mx * mx + my * my <= 72 * 72 || cx * cx + cy * cy <= 16 * 16 ? 0 : 1;
		}));
	}

	/**
	 * The compass (51 x 51): a dark disc (centre 25, 25, radius 16) with a red north point and a
	 * white rim. The client turns it about (25, 25) into the minimap's 33 x 33 corner, so it needs
	 * room around the disc for the rotated corners.
	 */
	static byte[] compass() {
		return spriteGroup(new int[] { 0x202020, 0xc02020, 0xe0e0e0 }, sprite(51, 51, (x, y) -> {
			int dx = x - 25, dy = y - 25, d = dx * dx + dy * dy;
			if (d > 256)
				return 0;
			if (d > 200)
				return 3;
			return dy < 0 && Math.abs(dx) * 3 <= -dy ? 2 : 1;
		}));
	}

	/** The minimap dots (3 x 3): item (red), NPC (yellow), player (white), friend (green), team (blue). */
	static byte[] mapDots() {
		int[][][] dots = new int[5][][];
		for (int i = 0; i < 5; i++) {
			int colour = i + 1;
			dots[i] = sprite(3, 3, (x, y) -> colour);
		}
		return spriteGroup(new int[] { 0xff0000, 0xffff00, 0xffffff, 0x00ff00, 0x0080ff }, dots);
	}

	/** The flag (9 x 11: red cloth on a pole standing on the destination) and the hint arrow. */
	static byte[] mapMarkers() {
		int[][] flag = sprite(9, 11, (x, y) -> x == 1 ? 2 : x > 1 && y < 5 ? 1 : 0);
		int[][] arrow = sprite(9, 9, (x, y) -> Math.abs(x - 4) * 2 <= y ? 3 : 0);
		return spriteGroup(new int[] { 0xe02020, 0x806040, 0xffff00 }, flag, arrow);
	}

	private static void write(File root, String path, byte[] bytes) throws IOException {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	/** True on the tiles of the pond (centre 44, 44). */
	private static boolean pond(int x, int y) {
		int dx = x - 44, dy = y - 44;
		return dx * dx + dy * dy <= 16;
	}

	/**
	 * The rotation of the half tile (overlay shape 1: rotation 0 the south-west half, then
	 * north-west, north-east, south-east) that rounds the pond at a tile outside it with water on
	 * two sides, or -1.
	 */
	private static int shore(int x, int y) {
		boolean west = pond(x - 1, y), east = pond(x + 1, y), south = pond(x, y - 1), north = pond(x, y + 1);
		return west && south ? 0 : west && north ? 1 : east && north ? 2 : east && south ? 3 : -1;
	}

	/**
	 * Plane 0: grass with heights from the client's noise, a stone path along x 30-31, dirt inside
	 * the walled pen and a pond whose edge tiles are half tiles (overlay shape 1) facing the water.
	 * Planes 1-3: empty.
	 */
	static byte[] terrain() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int plane = 0; plane < 4; plane++) {
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++) {
					if (plane == 0) {
						if (x == 30 || x == 31) {
							out.write(2);
							out.write(1);
						} else if (pond(x, y)) {
							out.write(2);
							out.write(2);
						} else if (shore(x, y) >= 0) {
							// A tile in a bend of the shore: the half toward the water is water.
							out.write(2 + 4 + shore(x, y));
							out.write(2);
						}
						boolean pen = x >= 36 && x <= 40 && y >= 30 && y <= 34;
						out.write(81 + (pen ? 2 : 1));
					}
					out.write(0);
				}
			}
		}
		return out.toByteArray();
	}

	/**
	 * Scenery: trees, a walled pen (36..40, 30..34, a gap on the south side at x 38) and flowers,
	 * grouped by loc id, positions as deltas, each followed by type << 2 | rotation.
	 */
	static byte[] scenery() {
		List<int[]> trees = new ArrayList<>();
		for (int[] t : new int[][] { { 20, 20 }, { 22, 40 }, { 40, 22 }, { 50, 52 }, { 12, 52 }, { 55, 15 }, { 26, 26 }, { 34, 44 } })
			trees.add(new int[] { t[0], t[1], 10, 0 });
		List<int[]> walls = new ArrayList<>();
		for (int i = 30; i <= 34; i++) {
			walls.add(new int[] { 36, i, 0, 0 });
			walls.add(new int[] { 40, i, 0, 2 });
		}
		for (int i = 36; i <= 40; i++) {
			walls.add(new int[] { i, 34, 0, 1 });
			if (i != 38)
				walls.add(new int[] { i, 30, 0, 3 });
		}
		List<int[]> flowers = new ArrayList<>();
		for (int[] f : new int[][] { { 34, 24 }, { 35, 25 }, { 33, 26 }, { 28, 36 }, { 27, 37 } })
			flowers.add(new int[] { f[0], f[1], 22, 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<List<int[]>> all = List.of(trees, walls, flowers);
		int lastId = -1;
		for (int id = 0; id < all.size(); id++) {
			smart(out, id - lastId);
			lastId = id;
			List<int[]> locs = new ArrayList<>(all.get(id));
			locs.sort((a, b) -> (a[0] << 6 | a[1]) - (b[0] << 6 | b[1]));
			int last = 0;
			for (int[] loc : locs) {
				int position = loc[0] << 6 | loc[1];
				smart(out, position - last + 1);
				last = position;
				out.write(loc[2] << 2 | loc[3]);
			}
			smart(out, 0);
		}
		smart(out, 0);
		return out.toByteArray();
	}

	/** The keys of region (x, y)'s scenery file: KEYS for the region written here, 0 for the others. */
	static int[] keys(int regionX, int regionY) {
		return regionX == REGION_X && regionY == REGION_Y ? KEYS : new int[4];
	}

	/**
	 * XTEA-encrypts the whole 8-byte blocks of data in place (32 rounds, big-endian words), as
	 * the client's ByteReader.decryptXtea decrypts them; the last bytes of a shorter block stay plain.
	 */
	static byte[] encrypt(byte[] data, int[] keys) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		for (int at = 0; at + 8 <= data.length; at += 8) {
			int v0 = buffer.getInt(at), v1 = buffer.getInt(at + 4);
			for (int round = 0, sum = 0; round < 32; round++) {
				v0 += (v1 << 4 ^ v1 >>> 5) + v1 ^ sum + keys[sum & 3];
				sum += 0x9e3779b9;
				v1 += (v0 << 4 ^ v0 >>> 5) + v0 ^ sum + keys[sum >>> 11 & 3];
			}
			buffer.putInt(at, v0).putInt(at + 4, v1);
		}
		return data;
	}

	private static void smart(ByteArrayOutputStream out, int value) {
		if (value < 128) {
			out.write(value);
		} else {
			out.write(value + 32768 >> 8);
			out.write(value);
		}
	}

	static byte[] floor(int rgb, int texture, int minimapRgb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(1);
		medium(out, rgb);
		if (texture >= 0) {
			out.write(2);
			out.write(texture);
		}
		if (minimapRgb >= 0) {
			out.write(7);
			medium(out, minimapRgb);
		}
		out.write(0);
		return out.toByteArray();
	}

	private static void medium(ByteArrayOutputStream out, int value) {
		out.write(value >> 16);
		out.write(value >> 8);
		out.write(value);
	}

	/**
	 * A loc type: one model of the given shape type, a name, (walkable) opcode 17 and the given
	 * opcodes without operands.
	 */
	static byte[] loc(String name, int model, int type, boolean walkable, int... flags) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(1);
		out.write(1);
		out.write(model >> 8);
		out.write(model);
		out.write(type);
		out.write(2);
		out.write(name.getBytes(), 0, name.length());
		out.write(0);
		if (walkable)
			out.write(17);
		for (int flag : flags)
			out.write(flag);
		out.write(0);
		return out.toByteArray();
	}

	/** RGB to the 16-bit HSL of models and textures (6 bits hue, 3 saturation, 7 lightness). */
	static int hsl(int rgb) {
		double r = (rgb >> 16 & 0xff) / 255.0, g = (rgb >> 8 & 0xff) / 255.0, b = (rgb & 0xff) / 255.0;
		double max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
		double l = (max + min) / 2, s = 0, h = 0;
		if (max != min) {
			double d = max - min;
			s = l < 0.5 ? d / (max + min) : d / (2 - max - min);
			h = max == r ? (g - b) / d / 6 : max == g ? ((b - r) / d + 2) / 6 : ((r - g) / d + 4) / 6;
			if (h < 0)
				h += 1;
		}
		return (int) (h * 63) << 10 | (int) (s * 7) << 7 | (int) (l * 127);
	}

	/** Builds a model file from vertices (x, y up negative, z) and triangles with RGB colours. */
	private static final class Mesh {
		final List<int[]> vertices = new ArrayList<>();
		final List<int[]> faces = new ArrayList<>();

		int vertex(int x, int y, int z) {
			vertices.add(new int[] { x, y, z });
			return vertices.size() - 1;
		}

		void face(int a, int b, int c, int rgb) {
			faces.add(new int[] { a, b, c, hsl(rgb) });
		}

		/** A box from (x0, y0, z0) to (x1, y1, z1); y1 is the top (more negative). */
		void box(int x0, int y0, int z0, int x1, int y1, int z1, int rgb) {
			int[] v = new int[8];
			for (int i = 0; i < 8; i++)
				v[i] = vertex((i & 1) == 0 ? x0 : x1, (i & 2) == 0 ? y0 : y1, (i & 4) == 0 ? z0 : z1);
			int[][] quads = { { 0, 1, 3, 2 }, { 4, 6, 7, 5 }, { 0, 2, 6, 4 }, { 1, 5, 7, 3 }, { 0, 4, 5, 1 }, { 2, 3, 7, 6 } };
			for (int[] q : quads) {
				face(v[q[0]], v[q[1]], v[q[2]], rgb);
				face(v[q[0]], v[q[2]], v[q[3]], rgb);
			}
		}

		/** A double pyramid around (x, y, z) with the given radius and half height. */
		void diamond(int x, int y, int z, int radius, int half, int rgb) {
			int top = vertex(x, y - half, z);
			int bottom = vertex(x, y + half, z);
			int[] ring = { vertex(x - radius, y, z), vertex(x, y, z - radius), vertex(x + radius, y, z), vertex(x, y, z + radius) };
			for (int i = 0; i < 4; i++) {
				int a = ring[i], b = ring[(i + 1) % 4];
				face(top, a, b, rgb);
				face(bottom, b, a, rgb);
			}
		}

		byte[] encode() {
			ByteArrayOutputStream flags = new ByteArrayOutputStream(), types = new ByteArrayOutputStream(),
					faceData = new ByteArrayOutputStream(), colours = new ByteArrayOutputStream(),
					dx = new ByteArrayOutputStream(), dy = new ByteArrayOutputStream(), dz = new ByteArrayOutputStream();
			int[] last = new int[3];
			for (int[] v : vertices) {
				flags.write(7);
				signedSmart(dx, v[0] - last[0]);
				signedSmart(dy, v[1] - last[1]);
				signedSmart(dz, v[2] - last[2]);
				last = v;
			}
			int base = 0;
			for (int[] f : faces) {
				types.write(1);
				signedSmart(faceData, f[0] - base);
				signedSmart(faceData, f[1] - f[0]);
				signedSmart(faceData, f[2] - f[1]);
				base = f[2];
				colours.write(f[3] >> 8);
				colours.write(f[3]);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (ByteArrayOutputStream part : List.of(flags, types, faceData, colours, dx, dy, dz)) {
				out.write(part.toByteArray(), 0, part.size());
				// After the face types, every vertex's label: 0, the group that a frame of base 0
				// moves (so a loc animation moves the whole model).
				if (part == types)
					out.write(new byte[vertices.size()], 0, vertices.size());
			}
			int[] trailer = { vertices.size(), faces.size() };
			for (int t : trailer) {
				out.write(t >> 8);
				out.write(t);
			}
			// No textured faces, no face types, one priority (0), no alpha, no face labels, vertex labels.
			out.write(new byte[] { 0, 0, 0, 0, 0, 1 }, 0, 6);
			for (ByteArrayOutputStream part : List.of(dx, dy, dz, faceData)) {
				out.write(part.size() >> 8);
				out.write(part.size());
			}
			return out.toByteArray();
		}

		private static void signedSmart(ByteArrayOutputStream out, int value) {
			if (value >= -64 && value < 64) {
				out.write(value + 64);
			} else {
				out.write(value + 49152 >> 8);
				out.write(value + 49152);
			}
		}
	}

	static byte[] tree() {
		Mesh mesh = new Mesh();
		mesh.box(-14, 0, -14, 14, -170, 14, 0x6b4a2a);
		mesh.diamond(0, -260, 0, 90, 120, 0x2f7a24);
		return mesh.encode();
	}

	/** A wall on the west edge of its tile (rotation 0), as tall as a storey. */
	static byte[] wall() {
		Mesh mesh = new Mesh();
		mesh.box(-64, 0, -64, -52, -240, 64, 0x9a9284);
		return mesh.encode();
	}

	static byte[] flowers() {
		Mesh mesh = new Mesh();
		int[][] spots = { { -30, -20 }, { 25, -30 }, { 0, 20 }, { -20, 35 }, { 35, 25 } };
		for (int i = 0; i < spots.length; i++)
			mesh.diamond(spots[i][0], -24, spots[i][1], 10, 12, i % 2 == 0 ? 0xd03030 : 0xe0d040);
		return mesh.encode();
	}

	/** A 64x64 water sprite: two blues in soft waves. */
	static byte[] waterSprite() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				out.write(1 + ((int) (Math.sin((x + y) / 5.0) * 2 + Math.sin(y / 3.0)) & 1));
		medium(out, 0x2a5a9c);
		medium(out, 0x3c72b8);
		for (int value : new int[] { 64, 64 }) {
			out.write(value >> 8);
			out.write(value);
		}
		out.write(2);
		for (int value : new int[] { 0, 0, 64, 64, 1 }) {
			out.write(value >> 8);
			out.write(value);
		}
		return out.toByteArray();
	}
}
