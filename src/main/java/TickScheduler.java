/**
 * Reads a MIDI-style byte buffer into per-track cursors and steps through the tracks in tick
 * order. load finds each track chunk and records its start, and restart rewinds every track and
 * reads its first delta. All tracks share one reader, so a caller must restoreState before reading
 * a track and storeState afterwards. If a position set by invalidate is stored, that track counts
 * as finished.
 */
final class TickScheduler {
	final void load(byte[] data) {
		reader.buffer = data;
		reader.position = 10;
		int track_count = reader.readUnsignedShortBig((byte) 126);
		count = reader.readUnsignedShortBig((byte) -101);
		step = 500000;
		initial = new int[track_count];
		for (int i = 0; i < track_count;) {
			// Each chunk needs an 8-byte tag and length, so loading fails if the buffer ends
			// before track_count track chunks are found.
			if (data.length - reader.position < 8)
				throw new IllegalArgumentException();
			int meta_type = reader.readIntMixed(false);
			int size = reader.readIntMixed(false);
			if (size < 0)
				throw new IllegalArgumentException();
			// 1297379947 is the chunk tag "MTrk"
			if (meta_type == 1297379947) {
				initial[i] = reader.position;
				i++;
			}
			// Other chunks are skipped, and the skip is clamped so that an oversized length stops
			// at data.length.
			reader.position += Math.min(size, data.length - reader.position);
		}
		states = new int[initial.length];
		for (int i = 0; i < states.length; i++)
			states[i] = initial[i];
		ticks = new int[track_count];
		opcodes = new int[track_count];
	}

	final boolean isLoaded() {
		if (reader.buffer == null)
			return false;
		return true;
	}

	final void restart(long pos) {
		offset = pos;
		int size = states.length;
		for (int i = 0; i < size; i++) {
			ticks[i] = 0;
			opcodes[i] = 0;
			reader.position = initial[i];
			// Reads each track's first delta, so ticks holds when its first event is due and
			// states points at that event.
			addTicks(i);
			states[i] = reader.position;
		}
	}

	final void addTicks(int idx) {
		int delta = reader.readVarInt(2827);
		ticks[idx] += delta;
	}

	final int readNext(int idx) {
		return readOpcode(idx);
	}

	final long timeAt(int tick) {
		return offset + (long) tick * (long) step;
	}

	final void restoreState(int idx) {
		reader.position = states[idx];
	}

	final void storeState(int idx) {
		states[idx] = reader.position;
	}

	final void release() {
		reader.buffer = null;
		initial = null;
		states = null;
		ticks = null;
		opcodes = null;
	}

	public static void clearTable() {
		argSizes = null;
	}

	final boolean allDone() {
		int size = states.length;
		for (int i = 0; i < size; i++) {
			if (states[i] >= 0)
				return false;
		}
		return true;
	}

	/**
	 * Picks the unfinished track with the smallest tick, taking the lowest index on ties; it
	 * returns -1 when every state is negative.
	 */
	final int nextIndex() {
		int largest_delta = Integer.MAX_VALUE;
		int best_idx = -1;
		int size = states.length;

		for (int i = 0; i < size; i++) {
			if (states[i] >= 0 && ticks[i] < largest_delta) {
				largest_delta = ticks[i];
				best_idx = i;
			}
		}
		return best_idx;
	}

	final int size() {
		return states.length;
	}

	final boolean isFinished() {
		if (reader.position >= 0)
			return false;
		return true;
	}

	final void invalidate() {
		reader.position = -1;
	}

	private int readOpcode(int idx) {
		int opcode;
		// A byte with the high bit set is a new status, stored per track; otherwise the track's
		// last status is reused and the byte stays as the first operand.
		if (reader.buffer[reader.position] < 0) {
			opcode = reader.buffer[reader.position] & 255;
			opcodes[idx] = opcode;
			reader.position++;
		} else {
			opcode = opcodes[idx];
		}
		int small;
		if (opcode != 240 && opcode != 247) {
			return decodeOperand(idx, opcode);
		}
		small = reader.readVarInt(2827);
		// A 247 block is decoded as an event only if its first byte is one of the listed statuses;
		// every other 240 or 247 block is skipped and yields 0.
		if (opcode == 247 && small > 0) {
			int sub_opcode = reader.buffer[reader.position] & 255;
			if ((sub_opcode < 241 || sub_opcode > 243) && sub_opcode != 246 && sub_opcode != 248 && (sub_opcode < 250 || sub_opcode > 252) && sub_opcode != 254) {
				reader.position += small;
				return 0;
			}
			reader.position++;
			opcodes[idx] = sub_opcode;
			return decodeOperand(idx, sub_opcode);
		} else {
			reader.position += small;
			return 0;
		}
	}

	private int decodeOperand(int idx, int opcode) {
		int small;
		if (opcode == 255) {
			int meta_type = reader.readUnsignedByte(-1025);
			small = reader.readVarInt(2827);
			if (meta_type == 47) {
				reader.position += small;
				return 1;
			} else if (meta_type == 81) {
				int tempo = reader.readMediumSigned((byte)-128);
				small -= 3;
				int advance = ticks[idx];
				// Keeps timeAt continuous: at tick 100, changing step from 500000 to 400000 adds
				// 10,000,000 to offset, so timeAt(100) still adds 50,000,000.
				offset += (long) advance * (long) (step - tempo);
				step = tempo;
				reader.position += small;
				return 2;
			} else {
				reader.position += small;
				return 3;
			}
		} else {
			// Operand bytes, counted by argSizes, are packed into bits 8-15 and 16-23 above the
			// status.
			small = argSizes[opcode - 128];
			int args = opcode;
			if (small >= 1) {
				args |= reader.readUnsignedByte(-1025) << 8;
			}
			if (small >= 2) {
				args |= reader.readUnsignedByte(-1025) << 16;
			}
			return args;
		}
	}

	private static byte[] argSizes;
	int[] ticks;
	int count;
	private int step;
	private ByteReader reader = new ByteReader(null);
	private long offset;
	private int[] initial;
	/**
	 * Saved read position per track; a negative value means the track is finished.
	 */
	private int[] states;
	private int[] opcodes;

	static {
		argSizes = new byte[] { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
				2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
				2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
				2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
				1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
				2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
				0, 1, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	}

	public TickScheduler() {
	}
}
