/**
 * A frame base: the transform type of each vertex group of an animation, and the vertex-group
 * labels it moves. Also holds packet, hint and component-target state.
 */
final class Skeleton {

	/**
	 * Transform type per group: 0 sets the origin, 1 translates, 2 rotates, 3 scales, 5 changes
	 * the alpha of faces.
	 */
	int[] types;
	/**
	 * Per group, the labels of the vertex (or face) groups the transform applies to.
	 */
	int[][] masks;

	/**
	 * Opcode of the packet being handled; -1 when none.
	 */
	static int packetType = -1;
	/**
	 * Opcodes of the two packets before the last one, kept for error reports.
	 */
	static int previousPacketType = -1;
	static int olderPacketType = -1;
	/**
	 * The model archive (7).
	 */
	static Archive modelArchive;
	/**
	 * The component that script operations address unless they ask for the other one.
	 */
	static NpcDefinition activeTarget;
	/**
	 * World x of the hint arrow over a tile.
	 */
	static int hintX;
	/**
	 * Counts the attack options pushed down the menu.
	 */
	static int attackOptionCount;

	/**
	 * Rebuilds the ground-item pile of one tile of the current plane in the scene from the tile's
	 * item list (removing the pile when the list is gone).
	 */
	static void refreshTile(int check, int y, int x) {
		throw new UnsupportedOperationException("issue 12: rebuild the ground-item pile of tile (x, y) on the current plane");
	}

	/**
	 * Makes the game viewport buffer the drawing target again after the minimap was drawn.
	 */
	static void restoreRaster(byte check) {
		MenuArea.gameView.makeTarget(55);
	}
}
