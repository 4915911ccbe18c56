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
	 * scripts read (OutputPort.frameCache); clear empties the container first.
	 */
	static final void setItemSlot(int itemId, int containerId, int slot, boolean clear, int amount) {
		if (clear)
			Drawing.clearItems(containerId, -1);
		FrameSet items = (FrameSet) OutputPort.frameCache.get(25239, containerId);
		// A missing container, or a slot past its end, gets a grown copy. Existing slots carry
		// over and new slots read -1, no item.
		if (items == null || slot >= items.values.length) {
			FrameSet grown = new FrameSet();
			// Example: 28 slots and slot 30 give 31 slots.
			grown.values = new int[Math.max(slot + 1, items == null ? 0 : items.values.length)];
			grown.counts = new int[grown.values.length];
			java.util.Arrays.fill(grown.values, -1);
			if (items != null) {
				System.arraycopy(items.values, 0, grown.values, 0, items.values.length);
				System.arraycopy(items.counts, 0, grown.counts, 0, items.counts.length);
				// The old node leaves the cache before the grown one goes in under the same key,
				// so get finds only the new one.
				items.unlink((byte) -28);
			}
			OutputPort.frameCache.put(containerId, grown, 0);
			items = grown;
		}
		items.values[slot] = itemId;
		items.counts[slot] = amount;
	}
}
