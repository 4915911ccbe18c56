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
		super(cause);
		this.cause = cause;
		this.tags = tag;
	}

	/**
	 * Adds the tag of the method being left to ex and returns the exception to throw: ex itself
	 * when it already carries tags, a new ErrorWrapper otherwise.
	 */
	static final RuntimeException wrapException(RuntimeException ex, String tag) {
		if (ex instanceof ErrorWrapper) {
			ErrorWrapper wrapper = (ErrorWrapper) ex;
			wrapper.tags = wrapper.tags + ' ' + tag;
			return wrapper;
		}
		return new ErrorWrapper(ex, tag);
	}

	@Override
	public String getMessage() {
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
	 * Per-tick update of the title screen before its mouse input is handled.
	 */
	static final void update(int mode) {
		throw new UnsupportedOperationException("issue 5: per-tick title screen update (flames, login box state) before its input is handled");
	}
}
