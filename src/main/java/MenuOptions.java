/**
 * Reads a stream of option records into selectedOption, and holds static text labels, a table of
 * low-bit masks and a routine that releases the client's caches. readOptions reads opcode bytes
 * until a 0 and passes each to handleOption, which consumes extra bytes only for option 5. The
 * static initializer creates the labels and masks, and releaseResources nulls them.
 */
final class MenuOptions extends Buffer {
	static int optionIndex;
	/**
	 * Any flag runs the first group of releases. Only a flag of -98 or less goes on to clear the
	 * remaining caches and drain their queues, so -45 stops early while -100 clears everything.
	 */
	static final void resetAllCaches(byte flag) {
		try {
			callCount++;
			ModelDefinition.releaseCache(-1);
			Camera.release(-94);
			Buffer.release(-1);
			MapRenderer.clearCaches(0);
			FileCache.clearQueues((byte) -45);
			Drawing.release((byte) -51);
			InputState.release(255);
			MapFlags.release((byte) 113);
			StringNode.flushOutput((byte) 95);
			if (flag > -98)
				return;
			CacheNode.release(false);
			AudioResampler.flushSources(90);
			Flags.release((byte) 81);
			((ActorManager) Rasterizer3D.textureProvider).clear(50);
			Drawing.cache.drainQueue(-1);
			ClientStateHandler.pendingState.drainQueue(-1);
			client.resourceCache.clear((byte) 126);
			MapRenderer.mapOwner.clear((byte) 126);
			StreamLoader.cachedHash.clear((byte) 127);
			Compressor.cache.drainQueue(-1);
			NpcDefinition.clipCache.clear((byte) 126);
			Skeleton.modelArchive.clear((byte) 126);
			ClientStateHandler.previousState.clear((byte) 127);
			IsaacRandom.loader.clear((byte) 127);
			Cursor.cache.drainQueue(-1);
			MapState.cache.clear((byte) 126);
			InputHandler.loginState.clear((byte) 127);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					("qe.H(" + flag + ')'));
		}
	}
	int selectedOption = 0;
	static StringNode labelHidden;
	static StringNode labelMoreOptions;
	public MenuOptions() {
		/* empty */
	}
	private static StringNode textMoreOptions = TextFactory.create(89, " more options");
	/**
	 * Does nothing unless opcode is below -16. Then option 5 (~option == -6) sets selectedOption
	 * from an unsigned short, and any other option reads no bytes.
	 */
	private final void handleOption(int opcode, ByteReader reader, int option) {
		try {
			if (opcode >= -16)
				return;
			if (~option == -6)
				selectedOption = reader.readUnsignedShortBig((byte)123);
			handleCount++;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					("qe.I(" + opcode + ',' + (reader != null ? "{...}" : "null")
							+ ',' + option + ')'));
		}
	}
	final void readOptions(byte mode, ByteReader reader) {
		try {
			// Options are read until a zero opcode
			for (;;) {
				int opcode = reader.readUnsignedByte(-1025);
				if ((~opcode) == -1)
					break;
				// The first argument is mode - 140. Mode 102 gives -38 and lets option 5 read its
				// short, while mode 124 or more gives -16 or higher and reads only opcode bytes.
				handleOption(mode - 140, reader, opcode);
			}
			readCount++;
			if (mode != 102)
				textTo = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					("qe.K(" + mode + ',' + (reader != null ? "{...}" : "null")
							+ ')'));
		}
	}
	private static StringNode textHidden = TextFactory.create(-105, "Hidden");
	static int keyCode;
	static int readCount;
	static StringNode labelTo;
	static StringNode textYellowStar;
	private static StringNode textTo = TextFactory.create(-72, "To");
	static int defaultMode = 1;
	static int[] bitMasks;
	static int callCount;
	static int handleCount;
	static boolean flagReady;
	static int[] buffer;
	public static void releaseResources(int guard) {
		try {
			textYellowStar = null;
			textMoreOptions = null;
			textTo = null;
			textHidden = null;
			labelTo = null;
			if (guard != 33554431)
				releaseResources(122);
			// The public label fields alias the private text nodes, so both sets are nulled.
			labelMoreOptions = null;
			labelHidden = null;
			bitMasks = null;
			buffer = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					("qe.J(" + guard + ')'));
		}
	}
	static {
		textYellowStar = TextFactory.create(-54, "@yel@*V");
		labelMoreOptions = textMoreOptions;
		labelTo = textTo;
		labelHidden = textHidden;
		keyCode = 0;
		// masks[n] has the lowest n bits set
		int[] masks = new int[33];
		masks[1] = 1;
		masks[2] = 3;
		masks[3] = 7;
		masks[4] = 15;
		masks[5] = 31;
		masks[6] = 63;
		masks[7] = 127;
		masks[8] = 255;
		masks[9] = 511;
		masks[10] = 1023;
		masks[11] = 2047;
		masks[12] = 4095;
		masks[13] = 8191;
		masks[14] = 16383;
		masks[15] = 32767;
		masks[16] = 65535;
		masks[17] = 131071;
		masks[18] = 262143;
		masks[19] = 524287;
		masks[20] = 1048575;
		masks[21] = 2097151;
		masks[22] = 4194303;
		masks[23] = 8388607;
		masks[24] = 16777215;
		masks[25] = 33554431;
		masks[26] = 67108863;
		masks[27] = 134217727;
		masks[28] = 268435455;
		masks[29] = 536870911;
		masks[30] = 1073741823;
		masks[31] = 2147483647;
		masks[32] = -1;
		// Indexed by a bit count from 0 to 32: masks[0] stays 0 and masks[32] keeps all bits. For
		// example, value & bitMasks[5] keeps the low five bits, turning 0xFF into 31.
		bitMasks = masks;
		flagReady = false;
		buffer = new int[500];
	}

	/**
	 * Set while the server controls the camera (packets 76 and 40), cleared when it hands it
	 * back.
	 */
	static boolean customCamera;
	static int optionCount;
}
