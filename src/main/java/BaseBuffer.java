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
		throw new UnsupportedOperationException("issue 9: keep slot " + slot + " of container " + containerId);
	}
}
