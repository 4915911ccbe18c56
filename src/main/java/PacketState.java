/** The size of the NPC update packet being read. */
final class PacketState {
	/**
	 * Zero before the first NPC update packet arrives.
	 */
	static int key;
}
