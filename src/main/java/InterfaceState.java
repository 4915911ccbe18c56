/**
 * Which interfaces are loaded, and a counter.
 */
final class InterfaceState {

	/**
	 * True for each interface id whose components are loaded; allocated with the interface
	 * archive, one entry per group.
	 */
	static boolean[] loaded;

	/**
	 * Starts at 0 with the class; nothing here resets it.
	 */
	static int option10Count;
}
