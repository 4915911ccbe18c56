/**
 * The title screen's login box image (titlebox).
 */
final class Backgrounds {
	static IndexedSprite cachedModel;
}
