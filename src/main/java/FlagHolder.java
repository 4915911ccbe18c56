/**
 * The value last given to ModelDefinition.setPriority.
 */
final class FlagHolder {

	/**
	 * 0 until setPriority is first called.
	 */
	static int priority = 0;
}
