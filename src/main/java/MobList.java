/**
 * Puts the NPCs into the scene for the coming frame.
 */
final class MobList {

	/**
	 * Adds each NPC of the local list whose priority matches (true: the ones drawn on top) to
	 * the scene at its position and height.
	 */
	static final void addNpcsToScene(boolean priority, int check) {
		for (int i = 0; i < MapState.count; i++) {
			int index = ClientStateHandler.renderOrder[i];
			MapRenderer npc = TextFactory.entities[index];
			if (npc == null || npc.definition == null)
				continue;
			// A type whose data had not arrived is not cached: look it up again, and draw the NPC
			// only once it has.
			if (Npcs.cache == null || Npcs.cache.findRecord(npc.definition.cacheKey, (byte) -122) != npc.definition) {
				NpcMasks.setType(npc, npc.definition.cacheKey);
				if (Npcs.cache.findRecord(npc.definition.cacheKey, (byte) -122) != npc.definition)
					continue;
			}
			// An NPC whose flag differs from priority is left to a call with the other priority.
			if (npc.definition.interactive == priority)
				addToScene(npc, index, 1, npc.size);
		}
	}

	/**
	 * Adds a drawable actor (kind 0 player, 1 NPC; server index) of size tiles to the scene
	 * on the current plane at its fine position and ground height. Its uid for picking is
	 * tile x | tile y << 7 | index << 14 | kind << 29.
	 */
	static final void addToScene(MapObject actor, int index, int kind, int size) {
		if (actor == null || Camera.scene == null)
			return;
		if (actor instanceof Locations && !((Locations) actor).isActive((byte) 0))
			return;
		// 128 fine units make a tile.
		int x = actor.fineX >> 7;
		int y = actor.fineY >> 7;
		// Only tiles 0 to 103 lie in the scene, which also keeps x and y within the uid's 7 bits
		// each.
		if (x < 0 || y < 0 || x >= 104 || y >= 104)
			return;
		// E.g. x 50, y 60, index 5, kind 1: 50 | 7680 | 81920 | 536870912 = 536960562. The index
		// must stay below 32768 so it does not reach the kind bits.
		int uid = x | y << 7 | index << 14 | kind << 29;
		int height = Interpolator.getTileHeight(Camera.plane, actor.fineX, actor.fineY, (byte) -59);
		if (actor instanceof Locations && ((Locations) actor).locModel != null && GameState.cycle >= ((Locations) actor).locStart
				&& GameState.cycle < ((Locations) actor).locEnd) {
			// A player that has taken on a loc (InputBuffer, zone packet 25) spans its tiles and its own.
			Locations player = (Locations) actor;
			Camera.scene.checkVisibleBounds(Camera.plane, actor.fineX, actor.fineY, height, 60, actor, actor.angle, uid,
					Math.min(x, player.locMinX), Math.min(y, player.locMinY), Math.max(x, player.locMaxX), Math.max(y, player.locMaxY));
			return;
		}
		// The bound grows by 64 for each extra tile of size: size 1 gives 60, size 2 gives 124.
		Camera.scene.checkVisibleWall(Camera.plane, actor.fineX, actor.fineY, height, (size - 1) * 64 + 60, actor,
				actor.angle, uid, actor.pathState > 0);
	}

	/**
	 * The in-game tick of the actors: every player, then every NPC, steps along its path and
	 * its animations. The minimap's destination flag goes once the local player stands on its
	 * tile.
	 */
	static final void stepActors() {
		FileBuffer.updateAll((byte) 4);
		IntHashMap.updateEntities(-60);
		MapObject local = MapRenderer.localEntity;
		// The tile x is compared with FlagMarker.spriteFlag; setting it to 0 removes the flag.
		if (local != null && local.fineX >> 7 == FlagMarker.spriteFlag && local.fineY >> 7 == FlagPosition.tileY)
			FlagMarker.spriteFlag = 0;
	}
}
