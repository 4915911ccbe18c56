/**
 * The string stack of the client-script interpreter.
 */
final class StringStack {

	/**
	 * Stack slots; the interpreter keeps its own stack pointer.
	 */
	static StringNode[] values = new StringNode[1000];
}
