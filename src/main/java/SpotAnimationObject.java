import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A spot animation played on a tile (not on an actor): its type, where it stands, when it starts,
 * and the frame it has reached. Removed once its sequence has played.
 */
final class SpotAnimationObject extends Renderable {

	/**
	 * The spot animations on tiles, added by the zone packets and stepped each frame.
	 */
	static List<SpotAnimationObject> active = new ArrayList<SpotAnimationObject>();

	int id;
	int plane;
	/** Fine position (128 units a tile) and height above the ground. */
	int x;
	int y;
	int height;
	/** The cycle (GameState.cycle) it starts on. */
	int startCycle;
	int frame;
	private int frameCycle;
	boolean finished;

	/**
	 * Spot animation id on plane at fine position (x, y), height units above the ground at
	 * (x, y), starting delay cycles from now.
	 */
	SpotAnimationObject(int id, int plane, int x, int y, int height, int delay) {
		this.id = id;
		this.plane = plane;
		this.x = x;
		this.y = y;
		// Stores the ground height at (x, y) less the given height, not the given height itself.
		this.height = Interpolator.getTileHeight(plane, x, y, (byte) -59) - height;
		// A delay of 0 starts it on the current cycle.
		startCycle = GameState.cycle + delay;
	}

	/**
	 * Advances the sequence by cycles; finished once it has played through (at once when it has
	 * no sequence).
	 */
	final void advance(int cycles) {
		int sequenceId = SpotAnimations.get(13, id).sequenceId;
		// A type with no sequence finishes on its first advance.
		if (sequenceId == -1) {
			finished = true;
			return;
		}
		Animation sequence = AnimationLoader.loadAnimation(5, sequenceId);
		frameCycle += cycles;
		// Leftover cycles carry into the next frame, and one call may pass several frames: with
		// durations 4, 4 and 6, a frameCycle of 9 passes frame 0 (leaving 5) and frame 1 (leaving
		// 1). The !finished test stops the loop before frameDurations is read past the last frame.
		while (!finished && frameCycle > sequence.frameDurations[frame]) {
			frameCycle -= sequence.frameDurations[frame];
			frame++;
			if (frame >= sequence.frames.length)
				finished = true;
		}
	}

	@Override
	final Model getModel(int check) {
		return SpotAnimations.get(13, id).getModel(0, frame);
	}

	/**
	 * Advances every spot animation on a tile by cycles, drops the played ones and adds the
	 * started ones of the current plane to the scene.
	 */
	static final void updateAll(int cycles) {
		// Iterator.remove lets entries be dropped during the walk without a
		// ConcurrentModificationException.
		for (Iterator<SpotAnimationObject> it = active.iterator(); it.hasNext();) {
			SpotAnimationObject spot = it.next();
			// A spot on another plane is dropped, not kept until that plane is shown again.
			if (spot.plane != Camera.plane || spot.finished) {
				it.remove();
				continue;
			}
			// Not started yet: kept, but neither advanced nor added to the scene.
			if (GameState.cycle < spot.startCycle)
				continue;
			spot.advance(cycles);
			if (spot.finished) {
				it.remove();
				continue;
			}
			Camera.scene.checkVisibleWall(spot.plane, spot.x, spot.y, spot.height, 60, spot, 0, -1, false);
		}
	}
}
