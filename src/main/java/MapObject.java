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
	static StringNode defaultColor = TextStrings.blankLabel;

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
	 * The movement animation now playing (one of the above) and its frame (MapRenderer.getModel
	 * poses the movement animation with frame and the action animation with movementFrame).
	 */
	int activeAnim = -1;
	int frame;

	/**
	 * The action animation, its frame, and the cycles before it starts.
	 */
	int animation = -1;
	int movementFrame;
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
	 * The animations of walking straight, turning about, sidestepping right and left, and running.
	 */
	int walkingAnim = -1;
	int turnAroundAnim = -1;
	int walkRightAnim = -1;
	int walkLeftAnim = -1;
	int runAnim = -1;

	/**
	 * Cycles the movement animation has spent on its frame.
	 */
	int movementCycle;

	/**
	 * Cycles the action animation has spent on its frame, and how often it has looped.
	 */
	int animationCycle;
	int animationLoops;

	/**
	 * The cycle (GameState.cycle) the spot animation starts on, and cycles spent on its frame.
	 */
	int spotAnimationStart;
	int spotAnimationCycle;

	/**
	 * Text shown over the head until the cycle textCycle.
	 */
	StringNode overheadText;
	int textCycle;
	/** Colour (0 yellow to 11) and effect (0 none to 5) of the overhead text when it is public chat. */
	int textColor;
	int textEffect;

	/**
	 * The last four hit marks: damage, type (0 blocked, 1 hit, 2 poison) and the cycle each fades.
	 */
	int[] hitDamages = new int[4];
	int[] hitTypes = new int[4];
	int[] hitCycles = new int[4];

	/**
	 * Health shown in the health bar (of healthMax) until the cycle healthCycle.
	 */
	int health;
	int healthMax;
	/**
	 * Far below any cycle, so a new actor shows no health bar until it is hit.
	 */
	int healthCycle = -1000;

	/**
	 * Where the overhead texts and marks go on screen, found while the scene is drawn; -1 when
	 * the actor is not in view.
	 */
	int screenX = -1;
	int screenY = -1;

	/**
	 * Adds a hit mark of damage and type, shown for 70 cycles, in the oldest slot.
	 */
	final void addHit(int type, int damage) {
		// The lowest fade cycle is the oldest mark (or an unused slot at 0), so that slot is
		// overwritten.
		int slot = 0;
		for (int i = 1; i < 4; i++) {
			if (hitCycles[i] < hitCycles[slot])
				slot = i;
		}
		hitDamages[slot] = damage;
		hitTypes[slot] = type;
		// A later hit gets a later cycle, so it outlives this one.
		hitCycles[slot] = GameState.cycle + 70;
	}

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
				// Within 8 tiles the actor walks there. A farther move is a jump.
				if (dx >= -8 && dx <= 8 && dy >= -8 && dy <= 8) {
					queueStep(x, y, false);
					return;
				}
			}
			// The queue, the animation hold and the step timer are cleared so nothing from the old
			// spot carries over.
			pathState = 0;
			pathIndex = 0;
			stepTime = 0;
			xPath[0] = x;
			yPath[0] = y;
			// This centres the actor: tile 10 at size 1 gives 10 * 128 + 64 = 1344; at size 2 it
			// gives 1408, the corner between its tiles.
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
			// Steps start from the newest queued tile, index 0, so several moves in one update
			// chain.
			int x = xPath[0];
			int y = yPath[0];
			if (direction == 0 || direction == 3 || direction == 5)
				x--;
			else if (direction == 2 || direction == 4 || direction == 7)
				x++;
			// Directions 0 to 2 go north, 5 to 7 go south, and 3 and 4 keep y.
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
		// pathState stops at 9, so the entry at index 9 is shifted over and lost once the queue is
		// full.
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

	/**
	 * Starts sequence id (-1 stops) after delay cycles. The same sequence restarts or keeps
	 * playing by its restart mode; another one replaces the playing one unless that has a higher
	 * priority.
	 */
	final void startAnimation(int id, int delay) {
		// Restart mode 1 restarts the same sequence and mode 2 only resets its loop count. Any
		// other mode leaves it playing.
		if (id == animation && id != -1) {
			Animation sequence = AnimationLoader.loadAnimation(5, id);
			if (sequence.restartMode == 1) {
				movementFrame = 0;
				animationCycle = 0;
				animationDelay = delay;
				animationLoops = 0;
			}
			if (sequence.restartMode == 2)
				animationLoops = 0;
			return;
		}
		// A new sequence wins on equal or higher priority. -1 always stops, and any id starts when
		// nothing plays.
		if (id == -1 || animation == -1
				|| AnimationLoader.loadAnimation(5, id).priority >= AnimationLoader.loadAnimation(5, animation).priority) {
			animation = id;
			movementFrame = 0;
			animationCycle = 0;
			animationDelay = delay;
			animationLoops = 0;
		}
	}

	/**
	 * One tick of the actor (size tiles wide): a forced move or a step along its path, its
	 * turning, and its movement, spot and action animations. An actor that left the map stops
	 * where its path starts.
	 */
	final void step(int size) {
		// 13184 is 103 * 128, so only tiles 1 to 102 count as on the map.
		if (fineX < 128 || fineY < 128 || fineX >= 13184 || fineY >= 13184) {
			animation = -1;
			spotAnimation = -1;
			moveEndCycle = 0;
			pathState = 0;
			fineX = xPath[0] * 128 + size * 64;
			fineY = yPath[0] * 128 + size * 64;
		}
		// A running forced move replaces walking for this tick.
		if (moveEndCycle > GameState.cycle)
			MapRenderer.updateForcedMovement(this, -4);
		else
			walk(size);
		// walk sets activeAnim first, because stepAnimations advances whatever it picked.
		ByteReader.updateEntityFacing(this, -94);
		stepAnimations();
	}

	/**
	 * Moves the actor toward its oldest queued step, faster the longer the queue, and picks the
	 * walking animation for the direction it goes relative to where it faces.
	 */
	private final void walk(int size) {
		activeAnim = animId;
		if (pathState == 0) {
			stepTime = 0;
			return;
		}
		// Once its delay is over, a blocking action animation holds the actor. stepTime counts the
		// held ticks so it can catch up later.
		if (animation != -1 && animationDelay == 0 && AnimationLoader.loadAnimation(5, animation).blocksMovement) {
			stepTime++;
			return;
		}
		int x = fineX;
		int y = fineY;
		// The oldest queued step is at pathState - 1; index 0 is the newest.
		int targetX = xPath[pathState - 1] * 128 + size * 64;
		int targetY = yPath[pathState - 1] * 128 + size * 64;
		// A step more than 2 tiles (256 units) away is jumped to, not walked.
		if (targetX - x > 256 || targetX - x < -256 || targetY - y > 256 || targetY - y < -256) {
			fineX = targetX;
			fineY = targetY;
			pathState--;
			return;
		}
		// Facings as in MapRotation.directions: 0 west, 512 south, 1024 east, 1536 north.
		int direction;
		if (x < targetX)
			direction = y < targetY ? 1280 : y > targetY ? 768 : 1024;
		else if (x > targetX)
			direction = y < targetY ? 1792 : y > targetY ? 256 : 0;
		else
			direction = y < targetY ? 1536 : 512;
		facing = direction;
		// This wraps the turn into -1023..1024: direction 0 against angle 1900 gives 148.
		int turn = direction - angle & 2047;
		if (turn > 1024)
			turn -= 2048;
		int anim = turnAroundAnim;
		if (turn >= -256 && turn <= 256)
			anim = walkingAnim;
		else if (turn >= 256 && turn < 768)
			anim = walkLeftAnim;
		else if (turn >= -768 && turn <= -256)
			anim = walkRightAnim;
		// A missing sidestep or turn animation falls back to walking straight.
		if (anim == -1)
			anim = walkingAnim;
		activeAnim = anim;
		// Speed is in fine units a tick. The base of 4 crosses a tile in 32 ticks, and running
		// doubles whatever is chosen below.
		int speed = 4;
		if (angle != facing && targetId == -1 && turnSpeed != 0)
			speed = 2;
		if (pathState > 2)
			speed = 6;
		if (pathState > 3)
			speed = 8;
		// After being held, with steps waiting, the actor moves fast and pays the hold back one
		// tick at a time.
		if (stepTime > 0 && pathState > 1) {
			speed = 8;
			stepTime--;
		}
		if (pathRun[pathState - 1])
			speed <<= 1;
		// At 8 or more units a tick a straight walk shows the run animation, if there is one.
		if (speed >= 8 && activeAnim == walkingAnim && runAnim != -1)
			activeAnim = runAnim;
		if (x < targetX)
			fineX = Math.min(x + speed, targetX);
		else if (x > targetX)
			fineX = Math.max(x - speed, targetX);
		if (y < targetY)
			fineY = Math.min(y + speed, targetY);
		else if (y > targetY)
			fineY = Math.max(y - speed, targetY);
		// The clamps above land exactly on the step, so it is popped here.
		if (fineX == targetX && fineY == targetY) {
			pathState--;
			if (stepTime > 0)
				stepTime--;
		}
	}

	/**
	 * Advances the movement animation, the spot animation (dropped once it has played) and the
	 * action animation (looped by its loop length up to its loop count).
	 */
	private final void stepAnimations() {
		if (activeAnim != -1) {
			Animation sequence = AnimationLoader.loadAnimation(5, activeAnim);
			if (sequence.frames == null || sequence.frames.length == 0) {
				frame = 0;
			} else {
				// The frame may be past the end when activeAnim switched to a shorter sequence.
				if (frame >= sequence.frames.length)
					frame = 0;
				movementCycle++;
				// Each frame lasts frameDurations[frame] ticks. The count restarts at 1 because
				// this tick already counts for the next frame.
				if (movementCycle > sequence.frameDurations[frame]) {
					movementCycle = 1;
					frame++;
				}
				if (frame >= sequence.frames.length) {
					movementCycle = 0;
					frame = 0;
				}
			}
		}
		if (spotAnimation != -1 && GameState.cycle >= spotAnimationStart) {
			// -1 means not started; the first frame begins once spotAnimationStart is reached.
			if (spotAnimationFrame < 0)
				spotAnimationFrame = 0;
			int id = SpotAnimations.get(13, spotAnimation).sequenceId;
			if (id == -1) {
				spotAnimation = -1;
			} else {
				Animation sequence = AnimationLoader.loadAnimation(5, id);
				spotAnimationCycle++;
				if (spotAnimationFrame < sequence.frames.length && spotAnimationCycle > sequence.frameDurations[spotAnimationFrame]) {
					spotAnimationCycle = 1;
					spotAnimationFrame++;
				}
				if (spotAnimationFrame >= sequence.frames.length)
					spotAnimation = -1;
			}
		}
		if (animation != -1 && animationDelay == 0) {
			Animation sequence = AnimationLoader.loadAnimation(5, animation);
			animationCycle++;
			if (movementFrame < sequence.frames.length && animationCycle > sequence.frameDurations[movementFrame]) {
				animationCycle = 1;
				movementFrame++;
			}
			if (movementFrame >= sequence.frames.length) {
				// This steps back cycleLength frames to loop, e.g. 10 frames with cycleLength 4 go
				// on from frame 6. -1, the loop count, or a frame out of range ends it.
				movementFrame -= sequence.cycleLength;
				animationLoops++;
				if (sequence.cycleLength == -1 || animationLoops >= sequence.maxLoops || movementFrame < 0 || movementFrame >= sequence.frames.length)
					animation = -1;
			}
		}
		// The countdown runs after the check above, so a delay of d starts the animation d ticks
		// later.
		if (animationDelay > 0)
			animationDelay--;
	}
}
