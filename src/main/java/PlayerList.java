/** The players known to the client, by server index. */
final class PlayerList {
	/**
	 * Room for 2048 players; slot 2047 holds the local player.
	 */
	static Locations[] players = new Locations[2048];
}
