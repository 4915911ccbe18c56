/**
 * Builds the scene of a loaded region.
 */
final class SceneBuilder {
	/**
	 * Zone y (8-tile unit) of the region's centre.
	 */
	static int regionY;

	/** Height of the occluders made from wall runs. */
	private static final int WALL_HEIGHT = 240;

	/**
	 * Builds the scene from the decoded region: tile lighting, underlay and overlay blending,
	 * tile models, bridges (plane shift) and occluders, for every plane.
	 */
	static void build(int check, Scene scene, CollisionMap[] maps) {
		// The region's arrays were made anew (SceneRenderer.allocateRegionArrays), but the scene
		// draws from the heights it was made with: they take the region's heights.
		int[][][] heights = SceneSetup.sceneHeights;
		// Heights are copied only when the scene has its own arrays. The 105 entries include the
		// far corner of the last tile.
		if (heights != null && TileHeights.values != heights) {
			for (int plane = 0; plane < 4; plane++) {
				for (int x = 0; x < 105; x++)
					System.arraycopy(TileHeights.values[plane][x], 0, heights[plane][x], 0, 105);
			}
			TileHeights.values = heights;
		}
		for (int plane = 0; plane < 4; plane++) {
			int[][] light = lighting(plane);
			int[][][] blend = blendUnderlays(plane);
			// Only tiles 1 to 102 get ground; the edge tiles of the 104-tile region get none.
			for (int x = 1; x < 103; x++) {
				for (int y = 1; y < 103; y++)
					addTile(scene, plane, x, y, light, blend);
			}
		}
		// Flags are set after all the ground has been added, for every tile of every plane.
		for (int plane = 0; plane < 4; plane++) {
			for (int x = 0; x < 104; x++) {
				for (int y = 0; y < 104; y++)
					scene.setTileFlags(plane, x, y, client.readFlags(y, true, x, plane));
			}
		}
		// A bridge (settings bit 2 on plane 1) is lowered a plane, its ground kept under it.
		for (int x = 0; x < 104; x++) {
			for (int y = 0; y < 104; y++) {
				// Bit 2 is tested on plane 1 only.
				if ((SceneFlags.tileFlags[1][x][y] & 2) == 2)
					scene.shiftLevelsDown(x, y);
			}
		}
		addOccluders();
	}

	/**
	 * Light of each tile corner (about 100 on flat open ground): a sun from the south-west above
	 * on the slope of the ground, less the shadow that locs cast (ShadowMap.shadowGrid).
	 */
	private static int[][] lighting(int plane) {
		int[][] heights = TileHeights.values[plane];
		int[][] light = new int[105][105];
		// Only inner corners from 1 to 103 are computed, because their slopes need both
		// neighbours.
		for (int x = 1; x < 104; x++) {
			for (int y = 1; y < 104; y++) {
				// Heights grow downward, so the slope up along x is heights[x - 1] - heights[x + 1].
				double slopeX = (heights[x - 1][y] - heights[x + 1][y]) / 256.0;
				double slopeY = (heights[x][y - 1] - heights[x][y + 1]) / 256.0;
				// The normal is (-slopeX, 1, -slopeY); the light comes from (-0.5, 0.8, -0.33).
				double dot = (0.5 * slopeX + 0.8 + 0.33 * slopeY) / Math.sqrt(slopeX * slopeX + 1 + slopeY * slopeY) / 1.0;
				int value = (int) (45 + 70 * Math.max(0, dot));
				// Half the shadow value is taken off, and the light never falls below 10.
				value -= ShadowMap.shadowGrid[plane][x][y] / 2;
				light[x][y] = Math.max(value, 10);
			}
		}
		// Edge corners copy the nearest inner corner, clamped to 1 to 103; light[0][0] takes
		// light[1][1].
		for (int i = 0; i < 105; i++) {
			light[0][i] = light[1][Math.min(Math.max(i, 1), 103)];
			light[104][i] = light[103][Math.min(Math.max(i, 1), 103)];
			light[i][0] = light[Math.min(Math.max(i, 1), 103)][1];
			light[i][104] = light[Math.min(Math.max(i, 1), 103)][103];
		}
		return light;
	}

	/**
	 * The underlay colour of each tile blended with its neighbours within 2 tiles, so that the
	 * ground changes colour smoothly: [x][y] = {hue, saturation, lightness}, null where the tile
	 * has no underlay. Hue is averaged weighted by saturation, as a grey has no hue.
	 */
	private static int[][][] blendUnderlays(int plane) {
		byte[][] underlays = RegionData.tileUnderlays[plane];
		int[][][] blend = new int[104][104][];
		for (int x = 0; x < 104; x++) {
			for (int y = 0; y < 104; y++) {
				// Underlay 0 means none; the ids are stored plus one.
				if ((underlays[x][y] & 0xff) == 0)
					continue;
				int hue = 0, weight = 0, saturation = 0, lightness = 0, count = 0;
				for (int dx = -2; dx <= 2; dx++) {
					for (int dy = -2; dy <= 2; dy++) {
						int nx = x + dx, ny = y + dy;
						if (nx < 0 || ny < 0 || nx >= 104 || ny >= 104 || (underlays[nx][ny] & 0xff) == 0)
							continue;
						FloorType type = FloorType.get(FloorType.UNDERLAY_GROUP, (underlays[nx][ny] & 0xff) - 1);
						// Weighting by saturation + 1 lets greys count without hue and keeps the
						// weight above zero.
						hue += type.hue * (type.saturation + 1);
						weight += type.saturation + 1;
						saturation += type.saturation;
						lightness += type.lightness;
						count++;
					}
				}
				// The tile itself is always counted, so weight and count are at least 1. Example:
				// hue 10 at saturation 0 and hue 40 at saturation 200 give (10 + 8040) / 202 = 39.
				blend[x][y] = new int[] { hue / weight, saturation / count, lightness / count };
			}
		}
		return blend;
	}

	/** Lightness scaled by a corner's light, packed as the rasterizer's HSL. */
	private static int shade(int hue, int saturation, int lightness, int light) {
		// Light 100 leaves lightness unchanged; light 150 makes it 1.5 times, capped at 255.
		return FloorType.pack(hue, saturation, Math.min(lightness * light / 100, 255));
	}

	/** The texture shade (0 brightest) of a corner's light. */
	private static int textureShade(int light) {
		// Light 110 or more gives shade 0, light 10 gives shade 100, and light 101 gives 9.
		return Math.max(0, Math.min(100, 110 - light));
	}

	private static void addTile(Scene scene, int plane, int x, int y, int[][] light, int[][][] blend) {
		int underlay = RegionData.tileUnderlays[plane][x][y] & 0xff;
		int overlay = Buffer.overlayTypes[plane][x][y] & 0xff;
		if (underlay == 0 && overlay == 0)
			return;
		int[][] heights = TileHeights.values[plane];
		// Corners in the order Scene's ground takes them: A (x+1, y+1), B (x, y+1), C (x+1, y),
		// D (x, y).
		int[] cornerX = { x + 1, x, x + 1, x };
		int[] cornerY = { y + 1, y + 1, y, y };
		int[] height = new int[4];
		int[] under = new int[4];
		int[] over = new int[4];
		int underRgb = 0;
		int overRgb = 0;
		int texture = -1;
		for (int i = 0; i < 4; i++)
			height[i] = heights[cornerX[i]][cornerY[i]];
		if (underlay != 0) {
			int[] hsl = blend[x][y];
			for (int i = 0; i < 4; i++)
				under[i] = shade(hsl[0], hsl[1], hsl[2], light[cornerX[i]][cornerY[i]]);
			underRgb = minimapColour(FloorType.pack(hsl[0], hsl[1], hsl[2]));
		} else {
			// 12345678 marks the underlay as hidden, and ProjectedModel keeps it hidden.
			for (int i = 0; i < 4; i++)
				under[i] = 12345678;
		}
		int shape = 0;
		int rotation = 0;
		if (overlay != 0) {
			FloorType type = FloorType.get(FloorType.OVERLAY_GROUP, overlay - 1);
			// The stored value is one less than the shape; a stored 0 gives shape 1, overlay only.
			shape = HuffmanCodec.tileFlags[plane][x][y] + 1;
			rotation = TileOverlays.overlayIds[plane][x][y];
			texture = type.texture;
			for (int i = 0; i < 4; i++) {
				int cornerLight = light[cornerX[i]][cornerY[i]];
				// Textured overlays carry a texture shade in place of an HSL colour.
				over[i] = texture >= 0 ? textureShade(cornerLight) : shade(type.hue, type.saturation, type.lightness, cornerLight);
			}
			// The | 1 keeps the colour non-zero, since 0 means no colour.
			overRgb = type.minimapRgb >= 0 ? type.minimapRgb | 1 : minimapColour(type.hsl);
		}
		// The heights and colours are passed in the corner order A, B, C, D.
		scene.addModelLocation(plane, x, y, shape, rotation, texture, height[0], height[1], height[2], height[3], under[0], under[1],
				under[2], under[3], over[0], over[1], over[2], over[3], underRgb, overRgb);
	}

	/** The RGB of an HSL colour for the minimap (never 0, which means no colour). */
	private static int minimapColour(int hsl) {
		int[] palette = Rasterizer3D.palette;
		if (palette == null)
			return 1;
		// Only the low 16 bits index the palette.
		return palette[hsl & 0xffff] | 1;
	}

	/**
	 * Turns runs of walls (MinimapState.shadowFlags, set while locs were placed) into the scene's
	 * occluders: a run of at least 3 wall edges along one line hides what lies behind it. The
	 * flags are then cleared for the next region.
	 */
	private static void addOccluders() {
		int[][][] flags = MinimapState.shadowFlags;
		for (int plane = 0; plane < 4; plane++) {
			// Plane p uses bits 3p and 3p + 1; plane 2 uses 0x40 and 0x80.
			int alongX = 1 << plane * 3;
			int alongY = alongX << 1;
			for (int x = 0; x < 104; x++) {
				for (int y = 0; y < 104; y++) {
					// A run is started only at its first tile, so each run is added once.
					if ((flags[plane][x][y] & alongX) != 0 && (y == 0 || (flags[plane][x][y - 1] & alongX) == 0)) {
						int end = y;
						while (end + 1 < 104 && (flags[plane][x][end + 1] & alongX) != 0)
							end++;
						// end - y >= 2 means a run of 3 or more edges.
						if (end - y >= 2) {
							// The height is taken from the run's first tile only. The top is 240
							// units above it, since heights grow downward.
							int ground = TileHeights.values[plane][x][y];
							// The occluder reaches the far side of the last tile. Example: tiles 5
							// to 7 span 640 to 1024.
							Scene.addOccluder(plane, 1, x * 128, x * 128, y * 128, end * 128 + 128, ground - WALL_HEIGHT, ground);
						}
					}
					if ((flags[plane][x][y] & alongY) != 0 && (x == 0 || (flags[plane][x - 1][y] & alongY) == 0)) {
						int end = x;
						while (end + 1 < 104 && (flags[plane][end + 1][y] & alongY) != 0)
							end++;
						if (end - x >= 2) {
							int ground = TileHeights.values[plane][x][y];
							Scene.addOccluder(plane, 2, x * 128, end * 128 + 128, y * 128, y * 128, ground - WALL_HEIGHT, ground);
						}
					}
				}
			}
		}
		// The flags are cleared so the next region starts with no walls.
		for (int[][] plane : flags) {
			for (int[] row : plane)
				java.util.Arrays.fill(row, 0);
		}
	}
}
