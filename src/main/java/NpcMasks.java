/** The NPC update step that applies the update masks of flagged NPCs. */
final class NpcMasks {
	/**
	 * Indices of the NPCs with update blocks in this packet (PacketState.key of them).
	 */
	static int[] pending = new int[1000];

	/**
	 * Reads, for each NPC with update blocks, a u8 mask and its blocks: 0x1 type change (u16
	 * type id), then the blocks of MaskDecoder.readBlocks (0x2 to 0x40).
	 */
	static final void update(int check) {
		// Blocks follow in the order the NPCs were flagged, so pending has to keep that order.
		for (int i = 0; i < PacketState.key; i++) {
			MapRenderer npc = TextFactory.entities[pending[i]];
			int mask = Buffer.incoming.readUnsignedByte(-1025);
			// The type change is applied before the other blocks are read, so they act on the new
			// type.
			if ((mask & 0x1) != 0)
				setType(npc, Buffer.incoming.readUnsignedShortBig((byte) -96));
			MaskDecoder.readBlocks(npc, mask);
		}
	}

	/**
	 * Gives npc the type id: its size, turning speed and its standing, walking and turning
	 * animations.
	 */
	static final void setType(MapRenderer npc, int id) {
		ObjectDefinition type = ObjectDefinitionCache.get(id, (byte) 16);
		npc.definition = type;
		npc.size = type.heightScale;
		npc.turnSpeed = type.contrast;
		// The current and the idle animation take the same type field, so a new type starts
		// standing.
		npc.animId = type.modelRotation;
		npc.idleAnim = type.modelRotation;
		npc.walkAnim = type.ambientFlags;
		npc.turnAnim = type.mapIconId;
		npc.walkingAnim = type.rotationZ;
		npc.turnAroundAnim = type.rotationY;
		npc.walkRightAnim = type.rotationX;
		npc.walkLeftAnim = type.shadowOffset;
	}
}
