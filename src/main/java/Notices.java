/**
 * The title screen's greeting (screen 0, above the two buttons).
 */
final class Notices {

	static StringNode title = TextFactory.create(-76, "Welcome");
}
