/**
 * Interface component lookup by packed id, the mouse position and a few helpers.
 */
final class EntityRegistry {

	/** Mouse position, in canvas pixels. */
	static int mouseY = 0;

	/** Y of the last mouse press, in canvas pixels. */
	static int clickY = 0;

	/** Item ids found by the last item-name search (names in InputHandler.pendingMessages). */
	static int[] resultIds = new int[100];

	/** Palette indices of each sprite of the sprite group decoded last. */
	static byte[][] spritePixels;

	/** The stream set by StringNode.setStream. */
	static Stream stream;

	/**
	 * Returns the interface component with the packed id (interface << 16 | child), loading the
	 * interface when needed; null when it cannot be loaded or has no such child.
	 */
	static final NpcDefinition lookup(byte mode, int packedId) {
		// Example: 0x00C80005 gives interface 200, child 5.
		int interfaceId = packedId >> 16;
		int child = packedId & 0xffff;
		// Loading is tried when the interface or the child is absent.
		if (Interfaces.components[interfaceId] == null || Interfaces.components[interfaceId][child] == null) {
			if (!MapRenderer.loadInterface(-1, interfaceId))
				return null;
		}
		NpcDefinition[] children = Interfaces.components[interfaceId];
		// Loading can succeed without providing the child, so the bounds are checked again here.
		return children == null || child >= children.length ? null : children[child];
	}

	/**
	 * Greatest common divisor of a and b (Euclid).
	 */
	static final int gcd(int a, int b, boolean flag) {
		// Example: gcd(12, 18) runs (18, 12), (12, 6), (6, 0) and gives 6. With b = 0 it returns
		// a. The result can be negative when an input is negative, because Java % takes the
		// dividend's sign.
		while (b != 0) {
			int rest = a % b;
			a = b;
			b = rest;
		}
		return a;
	}

	/**
	 * Writes value in the given radix. With plain false a value of 0 or more gets a leading '+'.
	 */
	static final StringNode intToString(int value, int radix, boolean plain, int mode) {
		// A negative value already carries '-'. Integer.toString uses radix 10 when radix is
		// outside 2-36.
		String text = Integer.toString(value, radix);
		// Example: 5 with plain false gives "+5", and 0 gives "+0".
		if (!plain && value >= 0)
			text = "+" + text;
		return TextFactory.create(0, text);
	}

	/**
	 * Packet 17: empties the item grid of every component of interface interfaceId.
	 */
	static final void openDialog(int interfaceId, boolean flag) {
		// If the interface cannot be loaded, nothing is cleared.
		if (!MapRenderer.loadInterface(-1, interfaceId))
			return;
		for (NpcDefinition component : Interfaces.components[interfaceId]) {
			if (component != null && component.tileIds != null) {
				// Both grids are zeroed together, but only tileIds is checked for null.
				java.util.Arrays.fill(component.tileIds, 0);
				java.util.Arrays.fill(component.colors, 0);
			}
		}
	}
}
