/**
 * Text of the developer command that throws a test exception.
 */
final class ErrorTest {

	/**
	 * Copied once, when this class is initialised. Later changes to the source field are not seen
	 * here.
	 */
	static StringNode errorTestLabel = CollisionMap.errorTestLabel;
}
