/**
 * The interface component being dragged or pressed.
 */
final class InteractionState {

	/**
	 * The component whose hold, drag and release scripts run while the mouse is down; null for
	 * none.
	 */
	static NpcDefinition activeTarget;
}
