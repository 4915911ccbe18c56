/**
 * Login completion.
 */
final class Sequence {
	/**
	 * Resets the game state for a new session once the login reply was read (the first packet,
	 * the region, is in Buffer.incoming): the packet state, the player and NPC lists, the open
	 * interfaces; the local player is made anew in slot 2047.
	 */
	static void finishLogin(boolean reconnect) {
		GameConnection.resetPacketState();
		// A reconnect keeps the lists, the interfaces and the local player; only the packet state
		// is reset.
		if (reconnect) {
			return;
		}
		java.util.Arrays.fill(PlayerList.players, null);
		java.util.Arrays.fill(TextFactory.entities, null);
		MapState.count = 0;
		ObjectDefinition.unusedIndex = 0;
		RemovalState.count = 0;
		BaseSprite.updateCount = 0;
		// The local player always takes slot 2047.
		MapRenderer.localEntity = PlayerList.players[2047] = new Locations();
		NetworkClient.reset((byte) -124);
	}
}
