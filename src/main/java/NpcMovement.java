/** The NPC update step that moves or removes the NPCs already in the local view (issue 8). */
final class NpcMovement {
	static final void update(int mode) {
		throw new UnsupportedOperationException("issue 8: start the bit block of the NPC update packet and read, for each known NPC, whether it stays, walks, runs or leaves the view");
	}
}
