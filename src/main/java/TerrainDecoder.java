/**
 * Decodes the terrain file of one 64x64 region into the scene's tile arrays.
 */
final class TerrainDecoder {

	/**
	 * Reads the 4 planes of 64x64 tile records of data, placing the region at (baseX, baseY) of
	 * the scene. Tiles of the region inside the map (1 to 102) first lose the collision flag
	 * 0x1000000 on every plane. originY and originX are the scene origin in tiles, used by the
	 * height noise of tiles that store no height.
	 */
	static void decode(int check, int baseX, int baseY, CollisionMap[] maps, byte[] data, int originY, int originX) {
		for (int plane = 0; plane < 4; plane++) {
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++) {
					// Only scene tiles 1 to 102 are touched; the outer ring and tiles the region
					// places outside the scene keep their flags.
					if (baseX + x > 0 && baseX + x < 103 && baseY + y > 0 && baseY + y < 103)
						maps[plane].tileFlags[baseX + x][baseY + y] &= ~0x1000000;
				}
			}
		}
		ByteReader reader = new ByteReader(data);
		// Records run plane, then x, then y, as these loops do; the reader's position carries from
		// tile to tile, so the loop order must match the file.
		for (int plane = 0; plane < 4; plane++) {
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++)
					HuffmanCodec.readTileData((byte) -128, reader, originY, 0, plane, baseX + x, baseY + y, originX);
			}
		}
	}
}
