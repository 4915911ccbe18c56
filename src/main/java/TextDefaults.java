/**
 * Default texts of the type definitions.
 */
final class TextDefaults {
	/**
	 * The name of an item type that sets none.
	 */
	static StringNode ownerLabel = CollisionMap.nullLabel;
}
