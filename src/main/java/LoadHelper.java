/**
 * Loads a sprite file into the sprite decoder's arrays.
 */
final class LoadHelper {

	/**
	 * Decodes file file of group group of archive into the sprite arrays (SceneRenderer.
	 * decodeSprites); false while the file is not available.
	 */
	static final boolean load(int file, int group, Archive archive, int check) {
		byte[] data = archive.getFile((byte) 104, group, file);
		// While the file has not arrived, nothing is decoded and the result is false, so the
		// caller can try again later.
		if (data == null)
			return false;
		SceneRenderer.decodeSprites((byte) 13, data);
		return true;
	}
}
