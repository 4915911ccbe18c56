/**
 * Draws things of the game screen over the 3D scene.
 */
final class GameUi {

	/**
	 * Draws, over the rendered scene, the actors' overhead texts, hit marks and health bars.
	 */
	static final void drawOverheads(int check) {
		drawActor(MapRenderer.localEntity);
		// Later draws cover earlier ones: the local player first, then the other players, then the
		// NPCs in render order.
		for (int i = 0; i < ObjectDefinition.unusedIndex; i++)
			drawActor(PlayerList.players[SceneList.entityIndices[i]]);
		for (int i = 0; i < MapState.count; i++)
			drawActor(TextFactory.entities[ClientStateHandler.renderOrder[i]]);
	}

	/**
	 * Draws actor's text (yellow, over its head), its health bar while it is shown and its hit
	 * marks (red for a hit, blue for a block, green for poison) with the damage.
	 */
	private static final void drawActor(MapObject actor) {
		if (actor == null)
			return;
		boolean text = actor.overheadText != null && actor.textCycle > GameState.cycle && !ChatOverlay.drawsText(actor);
		boolean bar = actor.healthCycle > GameState.cycle && actor.healthMax > 0;
		boolean hits = false;
		// There are four hit-mark slots, and any live one keeps the actor drawn.
		for (int i = 0; i < 4; i++)
			hits |= actor.hitCycles[i] > GameState.cycle;
		if (!text && !bar && !hits)
			return;
		if (!project(actor, actor.extentUp + 15))
			return;
		int x = actor.screenX;
		int y = actor.screenY;
		if (text && Fonts.bold != null)
			Fonts.bold.drawCentered(actor.overheadText, x, y - 12, 0xffff00, true);
		if (bar) {
			// Health scales to 30 pixels: 7 of 10 gives 21 green and 9 red. bar already requires
			// healthMax above 0.
			int filled = actor.health * 30 / actor.healthMax;
			Raster2.fillRect(x - 15, y - 3, filled, 5, 0x00ff00);
			Raster2.fillRect(x - 15 + filled, y - 3, 30 - filled, 5, 0xff0000);
		}
		// Hit marks sit at half height, so the actor is projected again.
		if (!project(actor, actor.extentUp / 2))
			return;
		for (int i = 0; i < 4; i++) {
			if (actor.hitCycles[i] <= GameState.cycle)
				continue;
			// The slots form a 2 by 2 grid. Bit 0 picks the column (24 pixels apart) and bit 1
			// picks the row (20 apart).
			int hx = actor.screenX - 12 + (i & 1) * 24;
			int hy = actor.screenY + (i >> 1) * 20 - 10;
			// Type 0 is blue, type 2 is green, and every other type is red.
			int colour = actor.hitTypes[i] == 0 ? 0x3030c0 : actor.hitTypes[i] == 2 ? 0x30c030 : 0xc02020;
			Raster2.fillRect(hx - 10, hy - 8, 20, 16, colour);
			if (Fonts.bold != null)
				Fonts.bold.drawCentered(Config.intToText(actor.hitDamages[i], true), hx, hy + 5, 0xffffff, true);
		}
	}

	/**
	 * Finds where the point lift units above actor's feet is drawn in the game view, the way
	 * the scene projects (camera of SceneRenderer.renderScene); false when it is behind the
	 * camera or too close.
	 */
	static final boolean project(MapObject actor, int lift) {
		// Set to -1 first, so a failed projection leaves no stale position.
		actor.screenX = actor.screenY = -1;
		if (Model.sinTable == null)
			return false;
		int x = actor.fineX - ViewState.cameraX;
		int y = Interpolator.getTileHeight(Camera.plane, actor.fineX, actor.fineY, (byte) -59) - lift - HeightState.cameraZ;
		int z = actor.fineY - PacketHandler.centerZ;
		int turnSin = Model.sinTable[YawState.cameraYaw];
		int turnCos = Model.cosTable[YawState.cameraYaw];
		int tiltSin = Model.sinTable[SidebarState.cameraPitch];
		int tiltCos = Model.cosTable[SidebarState.cameraPitch];
		// The table values are fixed point, and >> 16 undoes their scale.
		int turned = z * turnSin + x * turnCos >> 16;
		z = z * turnCos - x * turnSin >> 16;
		x = turned;
		int tilted = y * tiltCos - z * tiltSin >> 16;
		z = y * tiltSin + z * tiltCos >> 16;
		y = tilted;
		// Points nearer than 50 units or behind the camera are not drawn. This also keeps the
		// divide below away from zero.
		if (z < 50)
			return false;
		// Multiplying by 512 sets the focal length: x 100 at z 512 lands 100 pixels from the
		// centre.
		actor.screenX = Rasterizer3D.centerX + (x << 9) / z;
		actor.screenY = Rasterizer3D.centerY + (y << 9) / z;
		return true;
	}
}
