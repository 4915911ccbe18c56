/**
 * State of the focused text input.
 */
final class SlotState {
	/**
	 * Component that receives typed text when it matches Slots.slotId; -1 when none.
	 */
	static int currentSlot = -1;
	/**
	 * Command that makes the client report its lag.
	 */
	static StringNode debugCommand = TextFactory.create(0, "::lag");
	/**
	 * Second slot of an item swap; -1 when none.
	 */
	static int secondarySlot = -1;
}
