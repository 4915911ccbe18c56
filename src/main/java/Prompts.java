/** Heading of the title screen's third login box. */
final class Prompts {
	/**
	 * Made once when the class loads and shared by every draw.
	 */
	static StringNode heading = TextFactory.create(0, "New account");
}
