/**
 * Text of the developer command that clears the collision flags.
 */
final class ClearCommands {

	/**
	 * Built once when the class loads; every use shares this instance.
	 */
	static StringNode clearCommand = TextFactory.create(0, "::nocollision");
}
