/** The player update step that moves the local player. */
final class PlayerMovement {
	/**
	 * Starts the bit block of the player update packet and reads the local player (slot 2047,
	 * made on first use): 1 bit updated; if set, 2 bits type: 0 no move (update blocks only),
	 * 1 walk (3-bit direction), 2 run (two 3-bit directions), 3 teleport (2 bits plane, 1 bit
	 * drop the path, 7 bits x, 7 bits y, local tiles). Types 1 and 2 end with 1 bit "has update
	 * blocks", type 3 has it after the path bit. Players with blocks are queued in
	 * MapLoader.tileFlags.
	 */
	static final void read(int mode) {
		PacketBuffer in = Buffer.incoming;
		in.initBitAccess(0);
		// Made on first use; later updates reuse the same object.
		if (PlayerList.players[2047] == null)
			PlayerList.players[2047] = new Locations();
		Locations local = PlayerList.players[2047];
		MapRenderer.localEntity = local;
		local.lastUpdate = GameState.cycle;
		if (in.readBits(1, 8) == 0)
			return;
		int type = in.readBits(2, 8);
		if (type == 0) {
			// No movement: the player is queued for update blocks with no further bit.
			MapLoader.tileFlags[BaseSprite.updateCount++] = 2047;
		} else if (type == 1) {
			local.move(false, true, in.readBits(3, 8));
			if (in.readBits(1, 8) == 1)
				MapLoader.tileFlags[BaseSprite.updateCount++] = 2047;
		} else if (type == 2) {
			local.move(true, true, in.readBits(3, 8));
			// A run moves two steps, each with its own 3-bit direction.
			local.move(true, true, in.readBits(3, 8));
			if (in.readBits(1, 8) == 1)
				MapLoader.tileFlags[BaseSprite.updateCount++] = 2047;
		} else {
			Camera.plane = in.readBits(2, 8);
			boolean reset = in.readBits(1, 8) == 1;
			// In a teleport the update-blocks bit comes before x and y.
			if (in.readBits(1, 8) == 1)
				MapLoader.tileFlags[BaseSprite.updateCount++] = 2047;
			int x = in.readBits(7, 8);
			int y = in.readBits(7, 8);
			// x and y are 7-bit local tiles from 0 to 127; reset drops the queued path.
			local.setPosition(reset, x, 0, y);
		}
	}
}
