/**
 * Statics of the title screen and of tooltips.
 */
final class GameString {

	/**
	 * Label of the title screen's cancel button.
	 */
	static StringNode cancelText = StringNode.constantFb;

	/**
	 * The component whose tooltip may show in the main area; -1 for none.
	 */
	static int primarySlot = -1;
}
