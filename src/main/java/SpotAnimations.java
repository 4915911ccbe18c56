/**
 * The loader of spot animation types, cached by id.
 */
final class SpotAnimations {

	/**
	 * Loaded types by id; dropped when the game unloads.
	 */
	static PendingQueue cache = new PendingQueue(30);

	/**
	 * Returns the spot animation type id, read from file id of the config archive's group (13);
	 * a type whose data has not arrived keeps its defaults and is not cached.
	 */
	static SpotAnimation get(int group, int id) {
		// Rebuilt if the cache was dropped, so get works again after an unload.
		if (cache == null)
			cache = new PendingQueue(30);
		SpotAnimation type = (SpotAnimation) cache.findRecord(id, (byte) -41);
		if (type != null)
			return type;
		type = new SpotAnimation();
		type.id = id;
		byte[] data = MapState.archive.getFile((byte) 68, group, id);
		// No data yet: a default type is returned but not cached, so a later call reads the file
		// once it has arrived.
		if (data == null)
			return type;
		type.decode(new ByteReader(data));
		cache.putRecord(50, type, id);
		return type;
	}
}
