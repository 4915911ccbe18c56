/**
 * A player's appearance: body parts, colours and gender. It gives the player's chat-head model
 * and a key that changes whenever that model would.
 */
final class ModelSource {

	/**
	 * True for the female body.
	 */
	boolean alternate;

	/**
	 * A key for the chat-head model built from this appearance, used to cache it.
	 */
	final int getHeadModelId(int check) {
		throw new UnsupportedOperationException(
				"issue 8: return a key of the head parts and colours of this appearance (the chat-head model cache key)");
	}

	/**
	 * The chat-head model: the head body parts and the hat and amulet-slot items, recoloured.
	 */
	final Model getModel(int check) {
		throw new UnsupportedOperationException(
				"issue 8: build the chat-head model from the head kits and head equipment, with the appearance colours");
	}
}
