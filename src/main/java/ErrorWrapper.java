/**
 * The exception that carries the method tags ("xx.Y(args)") of the frames a RuntimeException
 * passed through, and some client values.
 */
final class ErrorWrapper extends RuntimeException {

	/** The exception first caught. */
	final Throwable cause;

	/** Tags of the methods it passed through, innermost first, separated by spaces. */
	String tags;

	private ErrorWrapper(Throwable cause, String tag) {
		// Passing cause to super keeps getCause() working.
		super(cause);
		this.cause = cause;
		this.tags = tag;
	}

	/**
	 * Adds the tag of the method being left to ex and returns the exception to throw: ex itself
	 * when it already carries tags, a new ErrorWrapper otherwise.
	 */
	static final RuntimeException wrapException(RuntimeException ex, String tag) {
		// An existing wrapper is reused, so one chain collects every tag, innermost first.
		if (ex instanceof ErrorWrapper) {
			ErrorWrapper wrapper = (ErrorWrapper) ex;
			// Each tag is appended after a single space.
			wrapper.tags = wrapper.tags + ' ' + tag;
			return wrapper;
		}
		return new ErrorWrapper(ex, tag);
	}

	@Override
	public String getMessage() {
		// The message is the tags alone, not the cause's message.
		return tags;
	}

	/** Private chat filter mode (0 on, 1 friends, 2 off); sent in packet 93. */
	static int errorCode = 0;

	/** Cycle of the click crosshair animation; a menu action restarts it at 0. */
	static int cycle = 0;

	/** Child component under the mouse in the tab area, -1 for none. */
	static int hoverChild = -1;

	/** HoverState.hoverId as last seen over the tab area. */
	static int lastHoverId = -1;

	/** Index of the tooltip component under the mouse. */
	static int hoveredTooltip = -1;

	/** Index of the player that an action follows or targets, -1 for none. */
	static int targetPlayer = -1;

	/** Counters of menu entries and actions. */
	static int actionCount = 0;
	static int itemUseCount = 0;

	/**
	 * Per-tick update of the title screen before its mouse input is handled: once its art is
	 * loaded, the flames rise one row. Each row of heat (Scene.flameHeat, 128x256, 0 to 255) is the
	 * blurred row below less the cooling map (MusicState.workBuffer) scrolled with the ticks,
	 * raised to the fuel map (EffectBuffers.buffer), which burns down by 8 a tick; the bottom row
	 * is new random fuel. FlameBuffer.intensity gets the heat, ClientState.flameOffsets the
	 * sideways sway of each row. Every 600 ticks a rune is stamped into the fuel and the palette
	 * fades to green or blue (GameState.fadeProgress, TitleFade.progress: 1024 down to 0).
	 */
	static final void update(int mode) {
		int[] heat = Scene.flameHeat;
		int[] next = EffectData.buffer;
		int[] fuel = EffectBuffers.buffer;
		int[] cool = MusicState.workBuffer;
		// Returns before any buffer is used, so null buffers are fine while the art is not loaded.
		if (!TitleScreen.loaded || heat == null)
			return;
		flameTick++;
		// The cooling map moves one 128-wide row per tick and wraps after 256 ticks. Example: tick
		// 3 gives 384. The product may overflow, but the mask keeps its low 15 bits correct.
		int scroll = flameTick * 128 & 32767;
		// 32640 is 255 rows of 128, covering every row but the bottom one.
		for (int i = 0; i < 32640; i++) {
			int x = i & 127;
			int below = i + 128;
			// + binds tighter than >>, so the four cells are summed, divided by 4, and then the
			// cooling is subtracted. Edge columns reuse the centre cell, and the last row reuses
			// itself, so no index leaves the array.
			int value = (heat[below] + heat[x == 0 ? below : below - 1] + heat[x == 127 ? below : below + 1]
					+ heat[below < 32640 ? below + 128 : below] >> 2) - cool[i + scroll & 32767];
			// Fuel sets a floor under the heat and burns down by 8 a tick.
			if (fuel[i] > 0) {
				value = Math.max(value, fuel[i]);
				fuel[i] = Math.max(0, fuel[i] - 8);
			}
			next[i] = value < 0 ? 0 : value;
		}
		for (int x = 0; x < 128; x++)
			next[32640 + x] = 128 + (int) (Math.random() * 128);
		// The arrays are swapped rather than allocated. The old heat becomes next tick's output.
		Scene.flameHeat = next;
		EffectData.buffer = heat;
		// Copied, so readers of intensity never see the array that the next tick writes.
		System.arraycopy(next, 0, FlameBuffer.intensity, 0, 32768);
		for (int line = 0; line < 256; line++)
			ClientState.flameOffsets[line] = (int) (10 + 6 * Math.sin((line + flameTick) / 13.0)
					+ 4 * Math.sin((line * 3 - flameTick * 2) / 29.0));
		if (flameTick % 600 == 0) {
			IndexedSprite[] runes = ResourceTables.tertiaryAsset;
			if (runes != null && runes.length > 0)
				LoginArea.init(runes[(int) (Math.random() * runes.length)], 0);
			// The two fades alternate every 600 ticks.
			if (flameTick % 1200 == 0)
				GameState.fadeProgress = 1024;
			else
				TitleFade.progress = 1024;
		}
		// Going from 1024 down by 8 takes 128 ticks, which ends well before the next stamp.
		if (GameState.fadeProgress > 0)
			GameState.fadeProgress = Math.max(0, GameState.fadeProgress - 8);
		if (TitleFade.progress > 0)
			TitleFade.progress = Math.max(0, TitleFade.progress - 8);
	}

	/** Ticks the title flames have run. */
	private static int flameTick;
}
