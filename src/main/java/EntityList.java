/**
 * Script locals, the dialogue "continue" request, and a few texts and values.
 */
final class EntityList {

	/** Int locals of the client script being run. */
	static int[] intLocals;

	/** Loop cycle of the last varp change sent by the server. */
	static int lastVarpUpdate = 0;

	/** A private/trade line ending with this is a challenge request. */
	static StringNode challengeSuffix = TextFactory.create(0, ":chalreq:");

	/** Start of the message shown when no visible player has the name of a menu action. */
	static StringNode notFoundText = TextFactory.create(0, "Unable to find ");

	/**
	 * Tells the server that the "continue" component interfaceId (child, -1 or 0 when the
	 * component itself) was clicked.
	 */
	static final void selectTarget(int mode, int child, int interfaceId) {
		// The resume packet (ours): i32 component id, u16 child.
		MinimapState.outPacket.writeOpcode(RESUME_OPCODE, 0);
		// The server reads the int, then the short, so this order must hold.
		MinimapState.outPacket.writeInt(interfaceId, true);
		// The child is written as a short, so only its low 16 bits are sent.
		MinimapState.outPacket.writeShort((byte) 38, child);
	}

	/** Opcode of the resume (continue dialogue) packet. */
	static final int RESUME_OPCODE = 13;

	/**
	 * Returns the item count in slot of item container containerId, 0 when absent.
	 */
	static final int lookupValue(int mode, int slot, int containerId) {
		// The cached entry is cast to FrameSet.
		FrameSet set = (FrameSet) OutputPort.frameCache.get(25239, containerId);
		// A missing container or an out-of-range slot gives 0 instead of throwing.
		if (set == null || slot < 0 || slot >= set.counts.length)
			return 0;
		return set.counts[slot];
	}
}
