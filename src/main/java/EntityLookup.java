/**
 * Hover state of the main game area and a title screen view.
 */
final class EntityLookup {

	/** HoverState.hoverId as last seen over the main game area. */
	static int mainHover = -1;

	/** View of the title screen's right strip. */
	static BaseSprite rightStrip;
}
