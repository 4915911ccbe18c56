/**
 * A bit helper, texts of file names and menus, and a border sprite name.
 */
final class LinkedListHolder {

	/**
	 * Name of the seventh game-frame border sprite.
	 */
	static StringNode borderName = TextFactory.create(0, "backvmid2");

	/**
	 * Menu option that removes a friend or an ignored name.
	 */
	static StringNode messageFont = TextFactory.create(0, "Remove");

	/**
	 * Text between the x and y of a map file name.
	 */
	static StringNode separator = TextFactory.create(0, "_");

	/**
	 * a XOR b; scripts turn their dummy argument back into the loader's 1 with it.
	 */
	static final int combine(int a, int b) {
		// XOR undoes itself, so combine(combine(a, b), b) is a. For example, 5 ^ 3 = 6 and 6 ^ 3 =
		// 5.
		return a ^ b;
	}
}
