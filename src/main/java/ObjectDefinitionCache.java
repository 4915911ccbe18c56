/** Loads NPC types by id. */
final class ObjectDefinitionCache {
	/**
	 * The NPC type with the given id: from the type cache, else decoded from group 9 of the config
	 * archive and cached. Missing data still yields a type carrying the id and default fields.
	 */
	static final ObjectDefinition get(int id, byte mode) {
		ObjectDefinition cached = (ObjectDefinition) Npcs.cache.findRecord((long) id, (byte) -122);
		if (cached != null) {
			return cached;
		}
		byte[] data = MapState.archive.getFile((byte) 68, 9, id);
		ObjectDefinition definition = new ObjectDefinition();
		definition.cacheKey = id;
		if (data != null) {
			definition.decodeFields(0, new ByteReader(data));
		}
		Npcs.cache.putRecord(50, definition, id);
		return definition;
	}
}
