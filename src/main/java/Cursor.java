/**
 * Selection state, varps sent by the server and other per-session values.
 */
final class Cursor {

	/** One of the type caches emptied by MenuOptions.resetAllCaches. */
	static PendingQueue cache = new PendingQueue(64);

	/** Camera acceleration of the last move-camera packet; 100 or more moves instantly. */
	static int cameraMoveAccel = 0;

	/** Local x (in tiles) of the 8x8 zone that zone packets address. */
	static int chunkX = 0;

	/**
	 * 1 while an inventory item is selected for "Use ... with", else 0; a selection made by a menu
	 * action lasts for one following action.
	 */
	static int selectionMode = 0;

	/** Counts the pick-up / follow actions sent. */
	static int pickCount = 0;

	/** Counts the "walk to actor" actions sent. */
	static int targetCount = 0;

	/** Ids of the last 100 public/private messages shown, to drop duplicates. */
	static long[] recentMessageIds = new long[100];

	/** Number of results of the last item-name search. */
	static int resultCount = 0;

	/** Varp values as last sent by the server (Ticker.clientVarps holds the client's copy). */
	static int[] serverVarps = new int[2000];

	/** X offset of each sprite of the sprite group decoded last. */
	static int[] spriteOffsetsX;

	/**
	 * Starts the animation animId on the actor after delay client cycles (script op 3101).
	 */
	static final void update(int delay, int animId, byte mode, MapObject actor) {
		// startAnimation takes animId first and then delay, the reverse of this method's parameter
		// order. The actor must not be null, as it is used here without a check.
		actor.startAnimation(animId, delay);
	}
}
