/**
 * An animated loc in the scene (SceneLocRenderer.placeLoc adds one where a loc type has an
 * animation or child locs), and a few text and sprite values.
 */
final class Config extends Renderable {

	/** Loc type id. */
	int locId;

	/** Loc shape type (0-22) and rotation (0-3). */
	int type;
	int rotation;

	/** Ground heights at the four corners of the tile: south-west, south-east, north-east, north-west. */
	int heightSW;
	int heightSE;
	int heightNE;
	int heightNW;

	/** Sequence played, -1 for none. */
	int animId;

	/** When set the animation starts at a random frame, so that equal locs do not move in step. */
	boolean randomFrame;

	Renderable parent;

	Config(int locId, int type, int rotation, int heightSW, int heightSE, int heightNE, int heightNW,
			int animId, boolean randomFrame, Renderable parent) {
		this.locId = locId;
		this.type = type;
		this.rotation = rotation;
		this.heightSW = heightSW;
		this.heightSE = heightSE;
		this.heightNE = heightNE;
		this.heightNW = heightNW;
		this.animId = animId;
		this.randomFrame = randomFrame;
		this.parent = parent;
	}

	/** The frame of animId shown, and the game cycle its time was counted to. */
	private int frame;
	/**
	 * -1 means advance has not run yet; the first call starts counting and may pick a random
	 * frame.
	 */
	private int frameCycle = -1;

	/**
	 * Returns the model to draw this frame: the loc type (or the child loc chosen by its varp or
	 * varbit) at the current frame of its animation, null when there is none to show.
	 */
	Model getModel(int mode) {
		Animation animation = null;
		if (animId != -1) {
			animation = AnimationLoader.loadAnimation(0, animId);
			advance(animation);
		}
		LocDefinition loc = FileBuffer.loadDefinition(locId, (byte) 76);
		// The chosen child variant may be null, and then no model is drawn.
		if (loc.childIds != null)
			loc = loc.getVariant(false);
		if (loc == null)
			return null;
		return loc.getModel(type, heightNE, heightSW, (byte) -61, heightSE, animation, rotation, heightNW, frame);
	}

	/**
	 * Moves the frame on by the game cycles since the last call; past the last frame the
	 * animation steps back cycleLength frames, or starts over when it does not loop.
	 */
	private void advance(Animation animation) {
		if (frameCycle == -1) {
			frameCycle = GameState.cycle;
			if (randomFrame)
				frame = (int) (Math.random() * animation.frames.length);
		}
		// Capped at 100 cycles so that a long pause does not spin this loop through many frames.
		int elapsed = Math.min(GameState.cycle - frameCycle, 100);
		// A frame index past the end would overrun frameDurations, so it restarts at 0.
		if (frame >= animation.frames.length)
			frame = 0;
		// A duration of 0 counts as 1, so that the loop ends.
		while (elapsed > Math.max(1, animation.frameDurations[frame])) {
			elapsed -= Math.max(1, animation.frameDurations[frame]);
			frame++;
			if (frame >= animation.frames.length) {
				// With 10 frames and cycleLength 4, frame 10 steps back to 6; cycleLength -1 gives
				// 11, which is out of range and resets to 0.
				frame -= animation.cycleLength;
				if (animation.cycleLength == -1 || frame < 0 || frame >= animation.frames.length)
					frame = 0;
			}
		}
		// The leftover ticks of the current frame are kept by moving frameCycle back by them.
		frameCycle = GameState.cycle - elapsed;
	}

	/** Item-name colour tag in menu texts. */
	static StringNode itemNameColor = TextFactory.create(0, "@lre@");

	/** Chat effect 3. */
	static StringNode configLabel = TextFactory.create(0, "shake:");

	/** A copy of GameState.baseImage flipped both ways. */
	static IndexedSprite rotatedCopy;

	/** Set while the mouse wheel scrolls an interface; widens the scrollbar arrows' hit area. */
	static boolean scrolling = false;

	/** Full (untrimmed) width of the sprites of the sprite group decoded last. */
	static int spriteFullWidth;

	/**
	 * Writes value in decimal; with plain false a value of 0 or more gets a leading '+'.
	 */
	static final StringNode intToText(int value, boolean plain) {
		return EntityRegistry.intToString(value, 10, plain, 0);
	}
}
