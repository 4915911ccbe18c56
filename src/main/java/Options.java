/** Label of the login box's first button. */
final class Options {
	/**
	 * Takes FileCache.defaultLabel's value at class load; later reassignments there are not
	 * followed.
	 */
	static StringNode defaultLabel = FileCache.defaultLabel;
}
