/**
 * An actor in the scene, player (Locations) or NPC (MapRenderer): its fine position (128 units a
 * tile), its path, its facing and turning, its animations and spot animation, and the forced
 * movement of a scripted move. Also holds a few statics of the menus and the error report.
 */
abstract class MapObject extends Renderable {

	/**
	 * The revision this client speaks, reported with client errors.
	 */
	static int clientBuild = 440;

	/**
	 * The empty text: the target text of a button's menu entry, the sender of a game message,
	 * and what is left once a text is split up.
	 */
	static StringNode defaultColor = TextFactory.create(-3, "");

	/**
	 * Models of the actors, emptied with the other NPC caches.
	 */
	static PendingQueue modelCache = new PendingQueue(50);

	/**
	 * The player name taken from a menu entry for the report interface.
	 */
	static StringNode pendingName;

	/**
	 * The prompt shown above a private message being typed.
	 */
	static StringNode promptText;

	/**
	 * Fine position (128 units a tile; a tile's centre is tile * 128 + 64 for a 1-tile actor).
	 */
	int fineX;
	int fineY;

	/**
	 * Tiles from the actor's current tile (index 0) back along its queued steps.
	 */
	int[] xPath = new int[10];
	int[] yPath = new int[10];

	/**
	 * The number of queued steps.
	 */
	int pathState;

	/**
	 * Cycles left before the actor may move while its animation holds it.
	 */
	int pathIndex;

	/**
	 * Size in tiles (1 for players).
	 */
	int size = 1;

	/**
	 * The actor the facing follows: below 32768 an NPC index, from 32768 a player index + 32768;
	 * -1 none.
	 */
	int targetId = -1;

	/**
	 * A tile to turn toward once, in half tiles (2 * tile + 1 is a tile's centre); 0 for none.
	 */
	int targetX;
	int targetY;

	/**
	 * The facing to turn toward, and the current one (2048 steps a turn; see
	 * ByteReader.updateEntityFacing).
	 */
	int facing;
	int angle;

	/**
	 * Steps of angle per cycle while turning.
	 */
	int turnSpeed = 32;

	/**
	 * Cycles spent turning without reaching the facing.
	 */
	int stuckCount;

	/**
	 * The standing animation, and the animations for walking and turning each way.
	 */
	int animId = -1;
	int idleAnim = -1;
	int walkAnim = -1;
	int turnAnim = -1;

	/**
	 * The movement animation now playing (one of the above) and its frame.
	 */
	int activeAnim = -1;
	int movementFrame;

	/**
	 * The action animation, its frame, and the cycles before it starts.
	 */
	int animation = -1;
	int frame;
	int animationDelay;

	/**
	 * The spot animation, its frame (-1 before it starts) and its height above the ground.
	 */
	int spotAnimation = -1;
	int spotAnimationFrame;
	int spotAnimationHeight;

	/**
	 * A forced move: it ends at tile (moveEndX, moveEndY) on cycle moveEndCycle, facing
	 * moveDirection (0 to 3).
	 */
	int moveEndX;
	int moveEndY;
	int moveEndCycle;
	int moveDirection;

	/**
	 * Cycles since the actor last stepped.
	 */
	int stepTime;

	/**
	 * The cycle (GameState.cycle) of the last update packet that listed this actor; actors not
	 * listed in an update are removed.
	 */
	int lastUpdate;

	/**
	 * Whether each queued step (parallel to xPath and yPath) is run rather than walked.
	 */
	boolean[] pathRun = new boolean[10];

	/**
	 * Puts the actor on tile (x, y). Unless reset is set, a tile within 8 of the current one is
	 * queued as the next step so the actor walks there; otherwise (or with reset) the queue is
	 * dropped and the actor is placed on the tile at once.
	 */
	final void setPosition(boolean reset, int x, int check, int y) {
		try {
			if (!reset) {
				int dx = x - xPath[0];
				int dy = y - yPath[0];
				if (dx >= -8 && dx <= 8 && dy >= -8 && dy <= 8) {
					queueStep(x, y, false);
					return;
				}
			}
			pathState = 0;
			pathIndex = 0;
			stepTime = 0;
			xPath[0] = x;
			yPath[0] = y;
			fineX = x * 128 + size * 64;
			fineY = y * 128 + size * 64;
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, "MapObject.setPosition(" + reset + ',' + x + ',' + check + ',' + y + ')');
		}
	}

	/**
	 * Queues one step from the last queued tile in a direction of the update packet: 0
	 * north-west, 1 north, 2 north-east, 3 west, 4 east, 5 south-west, 6 south, 7 south-east (as
	 * in MapRotation.directions).
	 */
	final void move(boolean run, boolean check, int direction) {
		try {
			int x = xPath[0];
			int y = yPath[0];
			if (direction == 0 || direction == 3 || direction == 5)
				x--;
			else if (direction == 2 || direction == 4 || direction == 7)
				x++;
			if (direction <= 2)
				y++;
			else if (direction >= 5)
				y--;
			queueStep(x, y, run);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, "MapObject.move(" + run + ',' + check + ',' + direction + ')');
		}
	}

	/**
	 * Puts (x, y) at the head of the path; the oldest step falls off once 10 are queued.
	 */
	private final void queueStep(int x, int y, boolean run) {
		if (pathState < 9)
			pathState++;
		for (int index = pathState; index > 0; index--) {
			xPath[index] = xPath[index - 1];
			yPath[index] = yPath[index - 1];
			pathRun[index] = pathRun[index - 1];
		}
		xPath[0] = x;
		yPath[0] = y;
		pathRun[0] = run;
	}
}
