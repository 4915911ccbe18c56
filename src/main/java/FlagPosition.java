/**
 * Y of the minimap destination flag.
 */
final class FlagPosition {

	/** Local tile y of the walk destination. */
	static int tileY = 0;
}
