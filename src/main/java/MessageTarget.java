/**
 * The friend a private message is being typed to.
 */
final class MessageTarget {

	/**
	 * The friend's name as a base-37 key.
	 */
	static long nameKey;
}
