/**
 * Counters of the interface menu builder.
 */
final class WidgetStats {

	/** Counts the "cast spell on" item options added to the menu. */
	static int spellCount;
}
