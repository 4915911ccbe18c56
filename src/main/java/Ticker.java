/**
 * A queued change of a loc (scenery object) on one tile: after delay ticks the loc of the given
 * kind is replaced by targetId (shape, orientation), and after duration ticks the old one comes
 * back (-1: never). Queued in GameState.pendingSpawns. The class also holds a few statics of the
 * game loop.
 */
final class Ticker extends Buffer {

	/** Plane of the tile. */
	int layer;
	/** Which of the tile's loc slots changes: 0 wall, 1 wall decoration, 2 scenery, 3 ground decoration. */
	int kind;
	/** Local tile x. */
	int column;
	/** Local tile y. */
	int row;
	/** The new loc's id; -1 removes the loc. */
	int targetId;
	/**
	 * Rotation and loc type of the new loc, passed with targetId when the change is applied.
	 */
	int orientation;
	int shape;
	/** Ticks until the change is applied. */
	int delay;
	/** Ticks until the change is undone; -1 keeps it. Zeroed when its zone is cleared. */
	int duration;

	/** The varps as the client holds them (the server's copies are Cursor.serverVarps). */
	static int[] clientVarps = new int[2000];
	/** The login screen shown: 0 the welcome box, 2 the login form, 3 a message. */
	static int loginScreen;
	/** Set when a sprite, font or model that an interface needs could not be loaded yet. */
	static boolean loadFailed;
	/** Counts the item option lists added to the menu. */
	static int menuBuildCount;
	/** The menu option that closes an interface. */
	static StringNode closeLabel = TextFactory.create(0, "Close");

	/** The loc the change replaced, put back when it expires (set by TextFactory.prepare): its
	 * id (-1: none), shape (loc type) and orientation. */
	int previousId = -1;
	/**
	 * Both stay 0 when the slot held nothing, as previousId is then -1.
	 */
	int previousShape;
	int previousOrientation;
}
