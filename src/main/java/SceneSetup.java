/**
 * Places the game camera, and holds a work array of the region builder.
 */
final class SceneSetup {

	/**
	 * Per tile column, the number of underlays summed into the blend window (region builder).
	 */
	static int[] blendDirectionTracker;

	/**
	 * The corner heights the scene was made with (it keeps them); SceneBuilder copies each
	 * region's heights into them.
	 */
	static int[][][] sceneHeights;

	/**
	 * Puts the camera distance units away from the focus point (focusX, height, focusZ), looking
	 * at it with the given yaw and pitch (2048 units per turn). It sets ViewState.cameraX,
	 * HeightState.cameraZ (height), PacketHandler.centerZ, SidebarState.cameraPitch and
	 * YawState.cameraYaw, which the scene is drawn from.
	 */
	static void setCamera(int height, int distance, int focusX, int yaw, int focusZ, int pitch, int check) {
		// Sine and cosine table values are shifted right by 16 after each product. yaw and pitch
		// must lie inside the tables, below 2048.
		int sinPitch = Rasterizer3D.sine[pitch];
		int cosPitch = Rasterizer3D.cosine[pitch];
		int sinYaw = Rasterizer3D.sine[yaw];
		int cosYaw = Rasterizer3D.cosine[yaw];
		// The scene looks along (-sin yaw * cos pitch, sin pitch, cos yaw * cos pitch), so the
		// camera sits that far back from the focus point.
		int horizontal = distance * cosPitch >> 16;
		ViewState.cameraX = focusX + (horizontal * sinYaw >> 16);
		HeightState.cameraZ = height - (distance * sinPitch >> 16);
		PacketHandler.centerZ = focusZ - (horizontal * cosYaw >> 16);
		SidebarState.cameraPitch = pitch;
		YawState.cameraYaw = yaw;
	}

	/**
	 * Makes the scene (4 planes of 104 x 104 tiles over TileHeights.values) and the table of tiles
	 * that can be seen from each camera pitch and yaw, for a 512 x 334 view, and the colour
	 * palette at the default brightness (the brightness setting changes it later); once.
	 */
	static void prepare(int check) {
		// Made only once; later calls keep the existing scene and table.
		if (Camera.scene != null)
			return;
		Rasterizer3D.setBrightness(0.8);
		// The scene keeps this array, so SceneBuilder writes region heights into the same object.
		sceneHeights = TileHeights.values;
		Camera.scene = new Scene(4, 104, 104, sceneHeights);
		// The camera height above the ground at each pitch step (128 to 384 in steps of 32), for
		// the distance that renderScene puts it at.
		int[] heights = new int[9];
		for (int step = 0; step < 9; step++) {
			int pitch = 128 + step * 32;
			// Step 0 is pitch 128 at distance 600 + 384 = 984; step 8 is pitch 384 at distance
			// 1752.
			heights[step] = (600 + pitch * 3) * Rasterizer3D.sine[pitch] >> 16;
		}
		Scene.buildVisibilityTable(heights, 500, 800, 512, 334);
	}
}
