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
	 * Reads a frame base (file 0 of its group in the bases archive, 1): u8 count, count x u8
	 * type, then per group u8 label count and the labels (u8 each).
	 */
	static final Skeleton decode(ByteReader reader) {
		Skeleton skeleton = new Skeleton();
		// count is a u8, so a base holds at most 255 groups; a count of zero gives empty arrays.
		int count = reader.readUnsignedByte(-1025);
		skeleton.types = new int[count];
		skeleton.masks = new int[count][];
		for (int i = 0; i < count; i++)
			skeleton.types[i] = reader.readUnsignedByte(-1025);
		// All the types come before any label list, so these two loops must keep this order.
		for (int i = 0; i < count; i++) {
			// Example: bytes 2, 0, 2, 1, 5, 0 give types [0, 2] and label lists [[5], []].
			skeleton.masks[i] = new int[reader.readUnsignedByte(-1025)];
			for (int j = 0; j < skeleton.masks[i].length; j++)
				skeleton.masks[i][j] = reader.readUnsignedByte(-1025);
		}
		return skeleton;
	}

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
	 * item list (SceneLocRenderer.tileCache: SceneRenderer nodes, widgetId the item, widgetParam
	 * the count), removing the pile when the list is gone or empty.
	 */
	static void refreshTile(int check, int y, int x) {
		if (SceneLocRenderer.tileCache[Camera.plane][x][y] == null) {
			Camera.scene.clearTemporary(Camera.plane, x, y);
			return;
		}
		// The pile shows the most valuable item (cost, times the count for a stack) on top, then
		// the next two items of other kinds.
		BufferPool pile = SceneLocRenderer.tileCache[Camera.plane][x][y];
		SceneRenderer top = null;
		long best = -1L;
		// Only a strictly greater value takes the top, so among equal values the first item in the
		// list wins.
		for (SceneRenderer item = (SceneRenderer) pile.following(null); item != null; item = (SceneRenderer) pile.following(item)) {
			ModelDefinition type = AnimationSet.get(item.widgetId, 1);
			long value = type.verticesScale;
			// The long sum keeps large stacks from overflowing. Example: cost 5 with widgetParam
			// 1000 gives 5005.
			if (type.renderMode == 1)
				value *= item.widgetParam + 1L;
			if (value > best) {
				best = value;
				top = item;
			}
		}
		// Reached for a list without items, or whose values are all negative; the list is dropped
		// as well.
		if (top == null) {
			SceneLocRenderer.tileCache[Camera.plane][x][y] = null;
			Camera.scene.clearTemporary(Camera.plane, x, y);
			return;
		}
		SceneRenderer second = null;
		SceneRenderer third = null;
		for (SceneRenderer item = (SceneRenderer) pile.following(null); item != null; item = (SceneRenderer) pile.following(item)) {
			// Skips the kind of the top item and, once chosen, the kind of the second item.
			if (item.widgetId == top.widgetId || second != null && item.widgetId == second.widgetId)
				continue;
			if (second == null)
				second = item;
			else if (third == null)
				third = item;
		}
		// The height is sampled at the tile centre: 128 units per tile, plus 64.
		int height = Interpolator.getTileHeight(Camera.plane, x * 128 + 64, y * 128 + 64, (byte) -59);
		// Picked as kind 3 (bits 29-30): the tile's x and y in the low bits.
		Camera.scene.addTemporaryLocation(Camera.plane, x, y, height, top, x + (y << 7) + 0x60000000, second, third);
	}

	/**
	 * Makes the game viewport buffer the drawing target again after the minimap was drawn.
	 */
	static void restoreRaster(byte check) {
		MenuArea.gameView.makeTarget(55);
	}
}
