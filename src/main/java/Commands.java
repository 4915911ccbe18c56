/**
 * Text of the developer command that turns the frame-rate display on.
 */
final class Commands {

	/**
	 * The same object as LocDefinition.fpsonText, not a separate text.
	 */
	static StringNode openCommand = LocDefinition.fpsonText;
}
