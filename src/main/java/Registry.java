import java.util.HashMap;

/**
 * A table of entries keyed by id that the server fills with one packet and selects from with
 * another. Also holds the name of the animation registry.
 */
final class Registry {
	/** The saved y of the last click. */
	static int registryName;
	/**
	 * Keys are boxed ids. A null entry cannot be told apart from a missing one, because lookup
	 * returns null for both.
	 */
	private final HashMap<Integer, Buffer> entries = new HashMap<Integer, Buffer>();

	/** Stores entry under id, replacing any entry there. */
	final void put(int id, Buffer entry) {
		entries.put(id, entry);
	}

	/** The entry stored under id, or null. */
	final Buffer lookup(int id, int mode) {
		return entries.get(id);
	}

	/** Drops every entry. */
	final void clear() {
		entries.clear();
	}
}
