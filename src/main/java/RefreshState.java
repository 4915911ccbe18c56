/** Set when a chat command asks for a refresh. */
final class RefreshState {
	/**
	 * False until a chat command asks for a refresh.
	 */
	static boolean refreshFlag;
}
