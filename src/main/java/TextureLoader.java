/**
 * A frame sprite and the open menu's position.
 */
final class TextureLoader {

	/** One of the frame sprites loaded with the game frame (FileCache.loadResources). */
	static IndexedSprite baseImage;
	/** Left edge of the open right-click menu (compared with the click's x). */
	static int menuX;
}
