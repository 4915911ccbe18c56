/** The NPC update step that moves or removes the NPCs already in the local view. */
final class NpcMovement {
	/**
	 * Starts the bit block of the NPC update packet: 8 bits how many of the known NPCs
	 * (ClientStateHandler.renderOrder) are listed; the rest leave the view. Each listed one has
	 * 1 bit updated; if set, 2 bits type: 0 no move, 1 walk (3-bit direction), 2 run (two
	 * 3-bit directions), each then 1 bit "has update blocks"; 3 leaves the view. NPCs leaving are
	 * queued in client.entityIndices, those with blocks in NpcMasks.pending.
	 */
	static final void update(int check) {
		PacketBuffer in = Buffer.incoming;
		in.initBitAccess(0);
		int count = in.readBits(8, 8);
		// NPCs past the listed count leave the view. They are queued before the list is rebuilt,
		// while their indices are still there.
		for (int i = count; i < MapState.count; i++)
			client.entityIndices[EntityUpdate.idleFlag++] = ClientStateHandler.renderOrder[i];
		// Listing more NPCs than are known is malformed; the exception stops the update.
		if (count > MapState.count)
			throw new RuntimeException("gnpov1");
		// The list is rebuilt in place; each i adds at most one entry, so writes never overtake
		// reads.
		MapState.count = 0;
		for (int i = 0; i < count; i++) {
			int index = ClientStateHandler.renderOrder[i];
			MapRenderer npc = TextFactory.entities[index];
			if (in.readBits(1, 8) == 0) {
				ClientStateHandler.renderOrder[MapState.count++] = index;
				npc.lastUpdate = GameState.cycle;
				continue;
			}
			int type = in.readBits(2, 8);
			if (type == 3) {
				client.entityIndices[EntityUpdate.idleFlag++] = index;
				continue;
			}
			ClientStateHandler.renderOrder[MapState.count++] = index;
			npc.lastUpdate = GameState.cycle;
			// No move, but update blocks always follow.
			if (type == 0) {
				NpcMasks.pending[PacketState.key++] = index;
				continue;
			}
			// A run takes two steps, each with its own 3-bit direction.
			npc.move(type == 2, true, in.readBits(3, 8));
			if (type == 2)
				npc.move(true, true, in.readBits(3, 8));
			if (in.readBits(1, 8) == 1)
				NpcMasks.pending[PacketState.key++] = index;
		}
	}
}
