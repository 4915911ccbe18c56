/**
 * Loads a set of palette sprites (a sprite group) from an archive.
 */
final class Input {

	/**
	 * Loads the sprites of group groupName, file fileName, one IndexedSprite per sprite of the
	 * group; null while the file is not yet available.
	 */
	static final IndexedSprite[] loadAsset(StringNode fileName, StringNode groupName, Archive archive, int check) {
		int group = archive.getGroupId(groupName, (byte) 83);
		int file = archive.getFileId(fileName, false, group);
		// Null while the file is not there yet, so callers must ask again later.
		if (!LoadHelper.load(file, group, archive, -12404))
			return null;
		int count = ClientSettings.spriteCount;
		IndexedSprite[] sprites = new IndexedSprite[count];
		for (int index = 0; index < count; index++) {
			IndexedSprite sprite = new IndexedSprite();
			// All sprites share one full size and one palette array; offsets, sizes and pixels are
			// taken by sprite index.
			sprite.fullWidth = Config.spriteFullWidth;
			sprite.fullHeight = RenderHelper.lastWidth;
			sprite.offsetX = Cursor.spriteOffsetsX[index];
			sprite.offsetY = SoundRegistry.spriteOffsetY[index];
			sprite.width = SceneRenderer.regionHeights[index];
			sprite.height = SpriteCache.spriteWidths[index];
			sprite.palette = InputHandler.keyCodes;
			sprite.pixels = EntityRegistry.spritePixels[index];
			sprites[index] = sprite;
		}
		return sprites;
	}
}
