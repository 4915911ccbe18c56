/**
 * The fonts the client draws with, loaded by group name from the sprite archive.
 */
final class Fonts {

	/** The plain (regular) game font, p12_full. */
	static BitmapFont primary;
	/** The small plain font, p11_full: tooltips (also SceneOutput.outputSnapshot). */
	static BitmapFont small;
	/** The bold font, b12_full: the title screen's login box. */
	static BitmapFont bold;

	/**
	 * Loads the fonts not yet loaded from archive (the sprites, archive 8); true once all are.
	 */
	static final boolean load(Archive archive) {
		// Each font is loaded only while still null, so repeated calls retry only the missing
		// ones.
		if (small == null)
			SceneOutput.outputSnapshot = small = ModelDefinition.combineModels(TextFactory.create(0, "p11_full"),
					client.defaultKey, archive, true);
		if (primary == null)
			primary = ModelDefinition.combineModels(TextFactory.create(0, "p12_full"), client.defaultKey, archive, true);
		if (bold == null)
			bold = ModelDefinition.combineModels(TextFactory.create(0, "b12_full"), client.defaultKey, archive, true);
		// False until all three fonts are loaded.
		return small != null && primary != null && bold != null;
	}
}
