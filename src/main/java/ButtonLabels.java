/**
 * Title-screen button labels.
 */
final class ButtonLabels {
	static StringNode leftButtonText = TextFactory.create(23, "Login");
}
