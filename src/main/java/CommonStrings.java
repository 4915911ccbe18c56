/**
 * Texts shared by several decoders.
 */
final class CommonStrings {

	/** An option text equal to this is stored as null (the option is hidden). */
	static StringNode placeholderAction = MenuOptions.labelHidden;
}
