/**
 * X of the minimap destination flag.
 */
final class FlagMarker {

	/** Local tile x of the walk destination, 0 when no flag is shown. */
	static int spriteFlag = 0;
}
