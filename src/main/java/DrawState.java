/**
 * Public chat filter mode and the title screen's right panel view.
 */
final class DrawState {

	/**
	 * Public chat filter mode (0 on, 1 friends, 2 off, 3 hide); sent with the private and trade
	 * modes in packet 93.
	 */
	static int drawState = 0;

	/** Counts the command packets (211) sent. */
	static int drawCount = 0;

	/** View of the title screen's right panel. */
	static BaseSprite rightPanel;
}
