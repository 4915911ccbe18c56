import java.util.Calendar;
import java.util.TimeZone;

/**
 * The sequence (animation) type: a list of frames, each a frame set id in the high 16 bits and a
 * frame within that set in the low 16 bits, with a duration per frame in client ticks. The animate
 * methods pose a copy of a model; the model passed in is not changed.
 */
final class Animation extends Buffer {
	/**
	 * Packed frames: frame set id << 16 | frame index.
	 */
	int[] frames;
	/**
	 * Duration of each frame in client ticks.
	 */
	int[] frameDurations;
	/**
	 * Frames to step back when playback runs past the last frame; -1 plays once.
	 */
	int cycleLength = -1;
	/**
	 * Sorted vertex-group ids that animateWith takes from the other sequence, ending with a value
	 * above every group id; null when the sequence does not blend.
	 */
	int[] interleave;

	/**
	 * A playing sequence gives way to one of equal or higher priority.
	 */
	int priority = 5;
	/**
	 * When the playing sequence is started again: 1 restarts it, 2 only resets its loop count.
	 */
	int restartMode = 2;
	/**
	 * True when the actor stands still while the sequence plays.
	 */
	boolean blocksMovement;
	/**
	 * How many times the sequence loops before it stops.
	 */
	int maxLoops = 99;

	/**
	 * Reads the stored form (config group 12, file = id), opcodes until 0: 1 u8 count then count
	 * x (u16 frame set, u16 frame, u16 duration); 2 u16 frames to step back at the end; 3 u8 count
	 * then count x u8 vertex groups taken from the other sequence; 5 u8 priority; 6 stands
	 * still; 8 u8 loop count; 11 u8 restart mode.
	 */
	final void decode(ByteReader reader) {
		while (true) {
			int opcode = reader.readUnsignedByte(-1025);
			if (opcode == 0)
				return;
			if (opcode == 1) {
				int count = reader.readUnsignedByte(-1025);
				frames = new int[count];
				frameDurations = new int[count];
				for (int i = 0; i < count; i++) {
					// Example: frame set 3 with frame 7 packs to 0x00030007.
					frames[i] = reader.readUnsignedShortBig((byte) -96) << 16 | reader.readUnsignedShortBig((byte) -96);
					frameDurations[i] = reader.readUnsignedShortBig((byte) -96);
				}
			} else if (opcode == 2) {
				// Without opcode 2, cycleLength stays -1 and the sequence plays once.
				cycleLength = reader.readUnsignedShortBig((byte) -96);
			} else if (opcode == 3) {
				int count = reader.readUnsignedByte(-1025);
				interleave = new int[count + 1];
				for (int i = 0; i < count; i++)
					interleave[i] = reader.readUnsignedByte(-1025);
				// Sentinel above every group id, as the field requires; with a count of 0 the
				// array holds only the sentinel.
				interleave[count] = 9999999;
			} else if (opcode == 5) {
				priority = reader.readUnsignedByte(-1025);
			} else if (opcode == 6) {
				blocksMovement = true;
			} else if (opcode == 8) {
				maxLoops = reader.readUnsignedByte(-1025);
			} else if (opcode == 11) {
				restartMode = reader.readUnsignedByte(-1025);
			} else {
				// An unknown opcode ends decoding, since its operand length cannot be known.
				throw new IllegalStateException("sequence: unknown opcode " + opcode);
			}
		}
	}

	/**
	 * Calendar in GMT that the script date operations use.
	 */
	static Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	/**
	 * A load figure that FileBuffer.decay lowers over time.
	 */
	static int load;
	static int npcCount;
	static int takeCount;

	/**
	 * A posed copy of model at frame; an unknown frame set gives an unposed copy.
	 */
	final Model animate(int frame, int check, Model model) {
		// frame must lie within frames; loadAnimation always leaves at least one.
		int packed = frames[frame];
		AnimationSet set = AnimationSet.loadFrames(packed >> 16, 0);
		if (set == null)
			return model.copyToScratchA(true);
		// The flag is true only when this frame leaves face alpha alone.
		Model posed = model.copyToScratchA(!set.altersAlpha(packed & 0xffff));
		posed.animate(set, packed & 0xffff);
		return posed;
	}

	/**
	 * Poses a copy of model with this sequence's frame, and with other's frame on the vertex groups
	 * listed in interleave.
	 */
	final Model animateWith(Model model, int frame, int check, Animation other, int otherFrame) {
		int packed = frames[frame];
		AnimationSet set = AnimationSet.loadFrames(packed >> 16, 0);
		// If one frame set is not loaded, the other sequence poses the model alone.
		if (set == null)
			return other.animate(otherFrame, 0, model);
		int otherPacked = other.frames[otherFrame];
		AnimationSet otherSet = AnimationSet.loadFrames(otherPacked >> 16, 0);
		if (otherSet == null)
			return animate(frame, 0, model);
		// True only when neither frame changes face alpha.
		boolean keepAlpha = !set.altersAlpha(packed & 0xffff) && !otherSet.altersAlpha(otherPacked & 0xffff);
		Model posed = model.copyToScratchA(keepAlpha);
		posed.animateBlended(set, packed & 0xffff, otherSet, otherPacked & 0xffff, interleave);
		return posed;
	}

	/**
	 * Poses a copy of an interface model at frame.
	 */
	final Model apply(int check, Model model, int frame) {
		return animate(frame, 0, model);
	}

	/**
	 * Poses a copy of a scenery model at frame: the model is turned back to orientation 0 for the
	 * pose and then turned to its orientation (0 to 3, quarter turns) again.
	 */
	final Model apply(int orientation, Model model, int frame, int check) {
		int packed = frames[frame];
		AnimationSet set = AnimationSet.loadFrames(packed >> 16, 0);
		if (set == null)
			return model.copyToScratchA(true);
		Model posed = model.copyToScratchA(!set.altersAlpha(packed & 0xffff));
		// Only the low two bits count, so orientation 5 acts as 1.
		orientation &= 3;
		// The turn is undone so the frame's offsets apply in the unturned model; each turn below
		// is the inverse of the one here.
		if (orientation == 1)
			posed.rotateYNeg90();
		else if (orientation == 2)
			posed.rotateY180();
		else if (orientation == 3)
			posed.rotateY90();
		posed.animate(set, packed & 0xffff);
		if (orientation == 1)
			posed.rotateY90();
		else if (orientation == 2)
			posed.rotateY180();
		else if (orientation == 3)
			posed.rotateYNeg90();
		return posed;
	}
}
