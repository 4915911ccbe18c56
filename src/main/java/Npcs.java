/** Holds the cache of decoded NPC types. */
final class Npcs {
	/**
	 * Decoded NPC types; MobList compares each NPC's type with its entry here to tell whether the
	 * type has loaded.
	 */
	static PendingQueue cache = new PendingQueue(64);
}
