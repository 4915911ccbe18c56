/** The NPC update step that adds the NPCs new to the local view (issue 8). */
final class NpcAdditions {
	static final void update(byte mode) {
		throw new UnsupportedOperationException("issue 8: read the NPCs added to the view from the bit block of the NPC update packet (index, offsets, type id, update flag) and link them into the NPC list");
	}
}
