/** A grab-bag of statics: a spell counter, the frame-set cache and the server's entry table. */
final class OutputPort {
	static int castCount;
	/** Frame sets by id. */
	static Cache frameCache;
	/** The entry table that packet 75 fills and packet 89 selects from. */
	static Registry registry = new Registry();
}
