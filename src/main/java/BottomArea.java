/**
 * The title screen view below-left of the login box (202x238 at 0,265).
 */
final class BottomArea {
	static BaseSprite leftStrip;
}
