/**
 * Name of the first base image of the game frame in the sprite archive.
 */
final class NameTable {

	/**
	 * Looked up by this name in the sprite archive.
	 */
	static StringNode baseName = TextFactory.create(-30, "backbase1");
}
