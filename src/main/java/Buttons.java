/**
 * The title screen's button image (titlebutton).
 */
final class Buttons {
	static IndexedSprite modelCache;
}
