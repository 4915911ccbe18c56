/**
 * Reads the update blocks of the player update packet.
 */
final class MaskDecoder {

	/**
	 * For each player queued by the movement part (MapLoader.tileFlags), reads its update mask
	 * (u8; bit 0x80 adds a second byte as bits 8 to 15) and the blocks it names, in this order:
	 * 0x1 appearance (u8 length, then the block Locations.applyDefinition reads), 0x2 animation
	 * (u16 id, 65535 stops; u8 delay), 0x4 facing actor (u16, 65535 none), 0x8 overhead text
	 * (0-ended string), 0x10 hit (u8 damage, u8 type, u8 health, u8 max health), 0x20 facing
	 * tile (u16 x, u16 y, in half tiles, 2 * tile + 1), 0x40 spot animation (u16 id, 65535
	 * none; u16 height; u16 delay); for players then 0x100 public chat (ChatBox.readPublicChat)
	 * and 0x200 forced move (readForcedMove).
	 */
	static final void decode(int check) {
		for (int i = 0; i < BaseSprite.updateCount; i++) {
			int index = MapLoader.tileFlags[i];
			Locations player = PlayerList.players[index];
			int mask = Buffer.incoming.readUnsignedByte(-1025);
			// The second byte fills bits 8 to 15; only then can 0x100 and 0x200 be set.
			if ((mask & 0x80) != 0)
				mask |= Buffer.incoming.readUnsignedByte(-1025) << 8;
			if ((mask & 0x1) != 0) {
				int length = Buffer.incoming.readUnsignedByte(-1025);
				byte[] block = new byte[length];
				// The appearance block is copied out, so a copy stays in HuffmanCodec.chunkCache
				// by player index after the packet moves on.
				System.arraycopy(Buffer.incoming.buffer, Buffer.incoming.position, block, 0, length);
				// Skipping by length keeps the packet position right however much of the block
				// applyDefinition reads.
				Buffer.incoming.position += length;
				ByteReader appearance = new ByteReader(block);
				HuffmanCodec.chunkCache[index] = appearance;
				player.applyDefinition(appearance, false);
			}
			// The blocks must be read in mask order. readBlocks covers 0x2 to 0x40, so it runs
			// before the chat and the forced move.
			readBlocks(player, mask);
			if ((mask & 0x100) != 0)
				ChatBox.readPublicChat(player);
			if ((mask & 0x200) != 0)
				readForcedMove(player);
		}
	}

	/**
	 * The forced move of a player (mask 0x200): s8 x and s8 y offset of the end tile from the
	 * player's tile, u16 cycles it takes, u8 direction faced (0 east, 1 north, 2 west, 3 south;
	 * MapRenderer.updateForcedMovement). The player stands on the end tile after it.
	 */
	static final void readForcedMove(MapObject actor) {
		ByteReader in = Buffer.incoming;
		// The offsets are signed bytes, so the end tile lies within -128..127 tiles of the current
		// one.
		actor.moveEndX = actor.xPath[0] + in.readByte((byte) -108);
		actor.moveEndY = actor.yPath[0] + in.readByte((byte) -108);
		actor.moveEndCycle = GameState.cycle + in.readUnsignedShortBig((byte) -96);
		actor.moveDirection = in.readUnsignedByte(-1025);
		// The path is cleared and its head set to the end tile, so the player stands there once
		// the move ends.
		actor.pathState = 0;
		actor.xPath[0] = actor.moveEndX;
		actor.yPath[0] = actor.moveEndY;
	}

	/**
	 * Reads the blocks of mask after the appearance (players) or the type change (NPCs).
	 */
	static final void readBlocks(MapObject actor, int mask) {
		ByteReader in = Buffer.incoming;
		if ((mask & 0x2) != 0) {
			int id = in.readUnsignedShortBig((byte) -96);
			int delay = in.readUnsignedByte(-1025);
			actor.startAnimation(id == 65535 ? -1 : id, delay);
		}
		if ((mask & 0x4) != 0) {
			actor.targetId = in.readUnsignedShortBig((byte) -96);
			// 65535, the largest u16, means no target.
			if (actor.targetId == 65535)
				actor.targetId = -1;
		}
		if ((mask & 0x8) != 0) {
			actor.overheadText = in.readString(1);
			// Overhead text from this block always has colour and effect 0 and shows for 150
			// cycles.
			actor.textColor = actor.textEffect = 0;
			actor.textCycle = GameState.cycle + 150;
		}
		if ((mask & 0x10) != 0) {
			int damage = in.readUnsignedByte(-1025);
			int type = in.readUnsignedByte(-1025);
			actor.addHit(type, damage);
			actor.health = in.readUnsignedByte(-1025);
			actor.healthMax = in.readUnsignedByte(-1025);
			// The health bar shows for 300 cycles; hit marks last only 70.
			actor.healthCycle = GameState.cycle + 300;
		}
		if ((mask & 0x20) != 0) {
			actor.targetX = in.readUnsignedShortBig((byte) -96);
			actor.targetY = in.readUnsignedShortBig((byte) -96);
		}
		if ((mask & 0x40) != 0) {
			int id = in.readUnsignedShortBig((byte) -96);
			actor.spotAnimation = id == 65535 ? -1 : id;
			actor.spotAnimationHeight = in.readUnsignedShortBig((byte) -96);
			actor.spotAnimationStart = GameState.cycle + in.readUnsignedShortBig((byte) -96);
			// -1 holds the spot animation until its start cycle, when stepAnimations sets frame 0.
			actor.spotAnimationFrame = -1;
			actor.spotAnimationCycle = 0;
		}
	}
}
