/**
 * The node superclass of the byte buffer (ByteReader), and inventory and camera-shake statics.
 */
class BaseBuffer extends Buffer {
	/**
	 * Amplitude of the camera shake on each of the five axes, as the server sets it.
	 */
	static int[] shakeAmplitude = new int[5];
	/**
	 * Slot of the item being dragged.
	 */
	static int selectedIndex;

	/**
	 * Stores item itemId (-1 for none) with amount in slot of container containerId, the copy that
	 * scripts read; clear empties the container first.
	 */
	static final void setItemSlot(int itemId, int containerId, int slot, boolean clear, int amount) {
		int[][] items = clear ? null : containers.get(containerId);
		if (items == null || slot >= items[0].length) {
			int[][] grown = new int[2][Math.max(slot + 1, items == null ? 0 : items[0].length)];
			java.util.Arrays.fill(grown[0], -1);
			if (items != null) {
				System.arraycopy(items[0], 0, grown[0], 0, items[0].length);
				System.arraycopy(items[1], 0, grown[1], 0, items[1].length);
			}
			items = grown;
			containers.put(containerId, items);
		}
		items[0][slot] = itemId;
		items[1][slot] = amount;
	}

	/** The item containers by id: [0] the item id of each slot (-1 empty), [1] the amounts. */
	static java.util.HashMap<Integer, int[][]> containers = new java.util.HashMap<Integer, int[][]>();
}
