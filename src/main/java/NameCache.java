/**
 * A chat effect prefix.
 */
final class NameCache {

	/**
	 * The chat effect prefix with index 2.
	 */
	static StringNode cachedName = TextFactory.create(-93, "wave2:");
}
