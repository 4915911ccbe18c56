/**
 * The game's running state: statics of the game loop and of the game frame. An instance is a
 * list of nodes (BufferPool).
 */
final class GameState extends BufferPool {

	/**
	 * Counts the game loop's ticks.
	 */
	static int cycle;

	/**
	 * The first redstone tab-highlight image, unflipped.
	 */
	static IndexedSprite baseImage;

	/**
	 * The panel made from the sixth game-frame border sprite.
	 */
	static BaseSprite borderView;

	/**
	 * The archive InputHandler.setCurrentSession stored last.
	 */
	static Archive currentSession;

	/**
	 * Volume of the song playing, -1 when none plays.
	 */
	static int currentVolume = -1;

	/**
	 * The mouse button of the last press, copied once per tick from the listener's value
	 * (PendingQueue.pendingHead): 0 none, 1 left, 2 right.
	 */
	static int clickMode;

	static int examineCount;

	/**
	 * Fade between the title flames' palettes, 0 to 1024.
	 */
	static int fadeProgress;

	/**
	 * Name of the fourth plain game-frame image.
	 */
	static StringNode gameStateKey = TextFactory.create(0, "backbase1");

	/**
	 * The file name of single-file sprite groups (empty).
	 */
	static StringNode mediaIndex = TextStrings.blankLabel;


	/**
	 * The texture archive (archive 9).
	 */
	static Archive musicIndex;

	/**
	 * Random offset added to the camera's focus y.
	 */
	static int offsetY;

	/**
	 * Queued temporary loc changes (Ticker nodes).
	 */
	static GameState pendingSpawns = new GameState();

	/**
	 * Value script op 3300 pushes.
	 */
	static int state;

	/**
	 * Byte sent after the position in the minimap walk packet.
	 */
	static int walkFlag;
}
