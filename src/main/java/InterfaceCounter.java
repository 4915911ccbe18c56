/**
 * Checks the interface drawn over the whole screen.
 */
final class InterfaceCounter {

	/**
	 * Returns how many components of the full-screen overlay interface are open; 0 turns the overlay
	 * off.
	 */
	static final int countOpen(boolean loadMissing, boolean check, int parent) {
		throw new UnsupportedOperationException("issue 9: count the open components of the full-screen overlay interface");
	}
}
