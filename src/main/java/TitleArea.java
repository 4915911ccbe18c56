/**
 * The title screen's top panel (509 x 171, drawn at 128, 0), which holds the logo.
 */
final class TitleArea {

	static BaseSprite topPanel;
}
