/**
 * Steps that follow the building of a region, and the tick of the queued loc changes.
 */
final class TileProcessor {

	/** Number of entries in the recent-key tables (RecentKeys, RecentStamps). */
	static int count;

	/**
	 * Puts the queued loc changes that are in effect (applied, delay -1, or due, delay 0) back into
	 * the newly built region, over the locs the region's own data put there; those still waiting
	 * (for their delay or their models) are left to processPending.
	 */
	static final void finish(int check) {
		for (Ticker change = (Ticker) GameState.pendingSpawns.first(-14156); change != null; change = (Ticker) GameState.pendingSpawns.next(true)) {
			if (change.delay <= 0) {
				// A change in effect whose models are missing gets delay 0, so processPending
				// applies it on a later tick.
				if (ready(change.targetId, change.shape))
					apply(change, change.targetId, change.shape, change.orientation);
				else
					change.delay = 0;
			}
		}
	}

	/**
	 * One game tick of the queued loc changes (IntHashMap.queueEntry): counts each delay down and
	 * applies the change when it reaches 0 and the new loc's models are ready (delay is then -1);
	 * then counts the duration of an applied change down (-1 keeps it) and at 0, once its models
	 * are ready, puts the replaced loc back and drops the change. A change whose duration is 0
	 * before it was applied (its zone was cleared) is just dropped.
	 */
	static final void processPending() {
		for (Ticker change = (Ticker) GameState.pendingSpawns.first(-14156); change != null; change = (Ticker) GameState.pendingSpawns.next(true)) {
			// A delay that reaches 0 here is applied in the same tick.
			if (change.delay > 0)
				change.delay--;
			if (change.delay == 0) {
				if (ready(change.targetId, change.shape)) {
					apply(change, change.targetId, change.shape, change.orientation);
					// -1 marks the change as applied; the decrement above only touches values
					// above 0.
					change.delay = -1;
				}
			} else if (change.delay < 0 && change.duration > 0) {
				// The duration only runs after the change is applied; -1 never runs down, so such
				// a change stays.
				change.duration--;
			}
			if (change.duration == 0) {
				// With delay 0 or more the change never took effect, so it is dropped without
				// putting the old loc back.
				if (change.delay < 0) {
					// Kept with duration 0 and tried again each tick until the old loc's models
					// are ready.
					if (!ready(change.previousId, change.previousShape))
						continue;
					apply(change, change.previousId, change.previousShape, change.previousOrientation);
				}
				change.unlink((byte) -28);
			}
		}
	}

	/** True when loc id (-1: none) has the models of shape ready (LocDefinition.isAvailable). */
	private static boolean ready(int id, int shape) {
		// Removing a loc (id -1) needs no models, so it is always ready.
		return id < 0 || FileBuffer.loadDefinition(id, (byte) 76).isAvailable(shape, 3068);
	}

	/** Replaces the loc in the change's slot by id (-1 only removes it). */
	private static void apply(Ticker change, int id, int shape, int orientation) {
		ObjectDefinition.applyInteraction(change.column, change.row, -60, change.kind, orientation, id, shape, change.layer);
		// A loc whose type defers its lighting (opcode 22) is lit with its neighbours, as at the build.
		Camera.scene.updateSceneObjects(-50, -10, -50);
	}
}
