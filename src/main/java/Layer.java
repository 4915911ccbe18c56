/**
 * Statics of the game frame, the minimap icons, item models and scripts.
 */
final class Layer {

	/**
	 * Name of the fifth game-frame border sprite.
	 */
	static StringNode borderName = TextFactory.create(0, "backtop1");

	static int equipOptionCount;

	/**
	 * Number of map function icons on the minimap (MapIcons.sprites and their positions).
	 */
	static int mapIconCount;

	/**
	 * Item models after scaling, recolouring and lighting, by item id.
	 */
	static PendingQueue modelCache = new PendingQueue(50);

	/**
	 * The int argument of the prompt opened by script op 1321.
	 */
	static int promptValue;

	/**
	 * Text between day, month and year in a date.
	 */
	static StringNode separator = TextFactory.create(0, "-");

	/**
	 * Joins count strings of values, from index start, into one.
	 */
	static final StringNode join(int count, int start, int check, StringNode[] values) {
		// System.arraycopy throws if start + count runs past the end of values. For example, count
		// 3 and start 2 join values[2] to values[4].
		StringNode[] parts = new StringNode[count];
		System.arraycopy(values, start, parts, 0, count);
		return Cache.concat(parts, true);
	}
}
