/**
 * A saved call frame of the client-script interpreter: the caller's script, its pc and its
 * locals. Also holds the player index list and script component targets.
 */
final class SceneList {

	/**
	 * The saved caller state: its script, the position to go on from, and its int and string
	 * locals.
	 */
	Display script;
	int pc;
	int[] intLocals;
	StringNode[] stringLocals;

	/**
	 * The component that script operations address when they ask for the second target.
	 */
	static NpcDefinition alternateTarget;
	/**
	 * Indices of the players in view, in update order; ObjectDefinition.unusedIndex counts them.
	 */
	static int[] entityIndices = new int[2048];
	/**
	 * Turning acceleration of the camera when it is told to look at a tile; 100 and above turns
	 * at once.
	 */
	static int lookAtAccel;
}
