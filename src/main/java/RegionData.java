/** A grab-bag of statics: region build arrays, frame images, the hint arrow and the side interface. */
final class RegionData {
	/** Underlay id of each tile, by plane, x and y; allocated per region build. */
	static byte[][][] tileUnderlays;
	/**
	 * This field is separate from Panes.borderView; each one is assigned on its own.
	 */
	static BaseSprite borderView;
	/** Name of the chat box background image in the media archive. */
	static StringNode chatBackName = TextFactory.create(0, "chatback");
	/** Hint arrow type: 0 none, 1 on an NPC, 2 to 6 on a tile position, 10 on a player. */
	static int hintType;
	/** Start of the prompt shown when a private message is written. */
	static StringNode prefixText = FileCache.messageToLabel;
	/** Frames of the game view drawn since login. */
	static int renderCount;
	/** Id of the interface open in the side panel's place, -1 for none. */
	static int secondaryInterfaceId = -1;
}
