/**
 * Places the game camera, and holds a work array of the region builder.
 */
final class SceneSetup {

	/**
	 * Per tile column, the number of underlays summed into the blend window (region builder).
	 */
	static int[] blendDirectionTracker;

	/**
	 * Puts the camera distance units away from the focus point (focusX, height, focusZ), looking
	 * at it with the given yaw and pitch (2048 units per turn). It sets ViewState.cameraX,
	 * HeightState.cameraZ (height), PacketHandler.centerZ, SidebarState.cameraPitch and
	 * YawState.cameraYaw, which the scene is drawn from.
	 */
	static void setCamera(int height, int distance, int focusX, int yaw, int focusZ, int pitch, int check) {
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
}
