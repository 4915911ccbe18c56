/**
 * Names of title-screen assets.
 */
final class AssetIds {
	/**
	 * The title background image in the binary archive.
	 */
	static StringNode titleBackground = TextFactory.create(22, "title.jpg");
}
