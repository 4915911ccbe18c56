/**
 * The menu entry texts: the option and target text of each entry, index 0 at the bottom.
 */
final class Lookup {

	/**
	 * Parallel to ActionTable.types, SceneLocRenderer.indexBuffer, MenuParams.secondParams and
	 * MenuOptions.buffer; a menu holds at most 500 entries.
	 */
	static StringNode[] menuTexts = new StringNode[500];
}
