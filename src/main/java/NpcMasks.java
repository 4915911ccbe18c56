/** The NPC update step that applies the update masks of flagged NPCs (issue 8). */
final class NpcMasks {
	static final void update(int mode) {
		throw new UnsupportedOperationException("issue 8: read the update masks (animation, spot animation, chat, hits, facing, type change) of each NPC flagged during the NPC update");
	}
}
