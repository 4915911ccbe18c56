/**
 * Gives Rasterizer3D the pixels and flags of a texture by id.
 */
interface TextureProvider {

	/**
	 * The texture's pixels, or null when it isn't loaded.
	 */
	int[] getTexturePixels(int id, byte check);

	/**
	 * The texture's average colour (HSL), as Texture.color holds it.
	 */
	int getAverageColor(int check, int id);

	/**
	 * True for a 64x64 texture, false for 128x128.
	 */
	boolean isSmallTexture(int check, int id);

	/**
	 * True when every texel is drawn, false when texels of value 0 are skipped.
	 */
	boolean isOpaque(int id, int check);
}
