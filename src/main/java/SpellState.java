/**
 * The spell that is selected for casting.
 */
final class SpellState {
	/**
	 * Target flags of the selected spell: 2 ground items, 4 NPCs, 8 players, 16 inventory items,
	 * 32 components.
	 */
	static int targetFlags;
}
