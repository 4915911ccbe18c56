/** Loads NPC types by id. */
final class ObjectDefinitionCache {
	/**
	 * The NPC type with the given id: from the type cache, else decoded from group 9 of the config
	 * archive and cached. Data not yet available yields an uncached type with the id, the default
	 * fields and no models.
	 */
	static final ObjectDefinition get(int id, byte mode) {
		// Made on first lookup, so a cache that was set to null starts empty again.
		if (Npcs.cache == null)
			Npcs.cache = new PendingQueue(64);
		ObjectDefinition cached = (ObjectDefinition) Npcs.cache.findRecord(id, (byte) -122);
		if (cached != null) {
			return cached;
		}
		byte[] data = MapState.archive.getFile((byte) 68, 9, id);
		ObjectDefinition definition = new ObjectDefinition();
		definition.cacheKey = id;
		if (data == null) {
			// Not arrived yet: a type with no models, not cached, so the next call asks again.
			definition.decodeFields(0, new ByteReader(new byte[] { 1, 0, 0 }));
			return definition;
		}
		definition.decodeFields(0, new ByteReader(data));
		// Only types decoded from real data are cached under their id.
		Npcs.cache.putRecord(50, definition, id);
		return definition;
	}
}
