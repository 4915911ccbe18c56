/** The NPC update step that adds the NPCs new to the local view. */
final class NpcAdditions {
	/**
	 * Reads the NPCs added to the view until 15 bits 32767 (needed when update blocks follow) or
	 * the end of the packet: 15 bits
	 * index, 5 bits x and 5 bits y offset from the local player's tile (two's complement), 1 bit
	 * "has update blocks", 1 bit drop the path, 14 bits type id. Ends the bit block.
	 */
	static final void update(byte check) {
		PacketBuffer in = Buffer.incoming;
		// Fewer than 15 bits left is padding, not another NPC.
		while (in.bitsRemaining(8, ClientStateHandler.packetSize) >= 15) {
			int index = in.readBits(15, 8);
			if (index == 32767)
				break;
			boolean created = false;
			// A fresh NPC is made for an empty slot; only a fresh one gets its angles zeroed
			// below.
			if (TextFactory.entities[index] == null) {
				TextFactory.entities[index] = new MapRenderer();
				created = true;
			}
			MapRenderer npc = TextFactory.entities[index];
			ClientStateHandler.renderOrder[MapState.count++] = index;
			npc.lastUpdate = GameState.cycle;
			int dx = in.readBits(5, 8);
			// 5-bit two's complement: 16..31 become -16..-1, so 31 is -1.
			if (dx > 15)
				dx -= 32;
			int dy = in.readBits(5, 8);
			if (dy > 15)
				dy -= 32;
			if (in.readBits(1, 8) == 1)
				NpcMasks.pending[PacketState.key++] = index;
			boolean reset = in.readBits(1, 8) == 1;
			NpcMasks.setType(npc, in.readBits(14, 8));
			if (created)
				npc.angle = npc.facing = 0;
			// The position is relative to the first step of the local player's path.
			npc.setPosition(reset, MapRenderer.localEntity.xPath[0] + dx, 0, MapRenderer.localEntity.yPath[0] + dy);
		}
		// After this, reads are by bytes again.
		in.endBitAccess(7);
	}
}
