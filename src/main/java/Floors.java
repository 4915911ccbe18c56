/**
 * An in-game sprite released (set to null) when the game resources are unloaded.
 */
final class Floors {

	static IndexedSprite cache;
}
