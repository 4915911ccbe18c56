/**
 * The ignore-list action of the chat input and the menu.
 */
final class ActionScheduler {
	/**
	 * Adds the base-37 name to the ignore list.
	 */
	static final void scheduleAction(int check, long name) {
		throw new UnsupportedOperationException("issue 10: add a name to the ignore list");
	}
}
