/**
 * Holds the font used for tooltip boxes drawn over interface components.
 */
final class SceneOutput {
	/**
	 * The font tooltip boxes are drawn with; null until assigned.
	 */
	static BitmapFont outputSnapshot;
}
