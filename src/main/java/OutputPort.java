/** A grab-bag of statics: a spell counter, the item containers and the server's entry table. */
final class OutputPort {
	/**
	 * Starts at zero when the class loads; counts spells cast.
	 */
	static int castCount;
	/**
	 * The item containers (FrameSet) by container id, as the inventory packets (94, 180) fill
	 * them and scripts read them (ops 3301 and 3302).
	 */
	static Cache frameCache = new Cache(32);
	/** The entry table that packet 75 fills and packet 89 selects from. */
	static Registry registry = new Registry();
}
