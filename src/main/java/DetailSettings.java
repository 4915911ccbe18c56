/**
 * Detail level of the scene.
 */
final class DetailSettings {

	/** Low detail: ground decorations that do nothing are not placed. */
	static boolean lowDetail = false;
}
