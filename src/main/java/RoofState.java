/**
 * Chooses the highest plane to draw when roofs would hide the local player.
 */
final class RoofState {

	/**
	 * Returns 3 (all planes) unless a tile flagged as roofed (tile setting bit 4) on the current
	 * plane lies under the local player, or on the line from the camera to the player while the
	 * camera is not steep; then the current plane, so that the planes above are not drawn.
	 */
	static int getVisiblePlane(int check) {
		int plane = Camera.plane;
		byte[][] flags = SceneFlags.tileFlags[plane];
		int playerX = MapRenderer.localEntity.fineX >> 7;
		int playerZ = MapRenderer.localEntity.fineY >> 7;
		// Off the 104-tile map the roof test is skipped and all planes are drawn.
		if (playerX < 0 || playerZ < 0 || playerX >= 104 || playerZ >= 104)
			return 3;
		if ((flags[playerX][playerZ] & 4) != 0)
			return plane;
		// When the pitch is 310 or more, the camera is steep enough to skip the line test.
		if (SidebarState.cameraPitch >= 310)
			return 3;
		int cameraX = ViewState.cameraX >> 7;
		int cameraZ = PacketHandler.centerZ >> 7;
		int dx = playerX - cameraX;
		int dz = playerZ - cameraZ;
		int steps = Math.max(Math.abs(dx), Math.abs(dz));
		// The steps run from the camera toward the player and stop before the player's tile, which
		// was tested above.
		for (int step = 0; step < steps; step++) {
			// Example: with dx 4 and dz 2 the z offsets visited are 0, 0, 1, 1.
			int x = cameraX + dx * step / steps;
			int z = cameraZ + dz * step / steps;
			if (x >= 0 && z >= 0 && x < 104 && z < 104 && (flags[x][z] & 4) != 0)
				return plane;
		}
		return 3;
	}
}
