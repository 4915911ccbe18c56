/**
 * Friend list actions.
 */
final class ListActions {

	/**
	 * Adds the player with base-37 name key name to the friend list and tells the server.
	 */
	static final void addName(int check, long name) {
		throw new UnsupportedOperationException("issue 10: add the name to the friend list (full list, already listed and ignored checks) and send the add-friend packet");
	}
}
