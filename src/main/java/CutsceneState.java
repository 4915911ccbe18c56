/**
 * Roof visibility while the camera is scripted (cutscene camera).
 */
final class CutsceneState {

	/**
	 * Returns the highest plane to draw while the camera is scripted: the current plane when the
	 * camera is close above a tile flagged as under a roof (settings bit 4), otherwise 3 (all
	 * planes).
	 */
	static final int getCutscenePlane(int mode) {
		int plane = Camera.plane;
		int tileX = ViewState.cameraX >> 7;
		int tileZ = PacketHandler.centerZ >> 7;
		// Outside the 104 by 104 tile region there are no tile flags to read, so all planes are
		// drawn.
		if (tileX < 0 || tileZ < 0 || tileX >= 104 || tileZ >= 104)
			return 3;
		int ground = Interpolator.getTileHeight(plane, ViewState.cameraX, PacketHandler.centerZ, (byte) -45);
		// A camera within 800 fine units above the ground of a roofed tile hides the planes above
		// it.
		if (ground - HeightState.cameraZ < 800 && (SceneFlags.tileFlags[plane][tileX][tileZ] & 4) != 0)
			return plane;
		return 3;
	}
}
