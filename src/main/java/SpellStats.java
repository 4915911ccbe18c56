/**
 * Counters of spell actions.
 */
final class SpellStats {
	/**
	 * Counts the spell casts sent.
	 */
	static int castCount;
}
