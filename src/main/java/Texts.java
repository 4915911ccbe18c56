/**
 * Default labels of interface buttons.
 */
final class Texts {

	/** The cursor option of a continue (type 6) button that gives none. */
	static StringNode pauseOption = TextFactory.create(0, "Continue");
}
