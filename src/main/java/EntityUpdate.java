/**
 * State of the NPC update packet.
 */
final class EntityUpdate {

	/** Number of NPC indices queued for removal in client.entityIndices. */
	static int idleFlag = 0;
}
