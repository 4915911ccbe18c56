/**
 * A disk request handed to the cache worker (SceneLocRenderer.run): opcode 0 writes buffer as
 * group key of data, opcode 1 reads it back and queues the request for writer to store. Also holds
 * the loc type cache and a few counters.
 */
final class DefinitionCache extends Buffer {

	/** 0 = write, 1 = read. */
	int opcode;

	/** The disk store the request reads or writes. */
	FileCache data;

	/** The group's bytes: written (opcode 0) or read back (opcode 1). */
	byte[] buffer;

	/** The archive that receives the bytes of a read. */
	Archive writer;

	/** Loc types by id. */
	static PendingQueue locs = new PendingQueue(64);

	/** Y of the click that placed the crosshair (the red/yellow cross). */
	static int clickY = 0;

	/** Counts the examine actions sent. */
	static int examineCount = 0;

	/** Counts the inventory slots hit-tested. */
	static int hitCount = 0;

	/** Counts the "use item on loc" actions sent. */
	static int placeCount = 0;

	/**
	 * Returns the bytes of file fileId of the request's group (key) in its archive (writer), or
	 * null while they are not available yet (the archive fetches the group meanwhile) or when
	 * the request names no archive.
	 */
	final byte[] load(int fileId, boolean flag) {
		// With no archive named, the result is null, the same as data that is not yet available,
		// so callers cannot tell the two cases apart.
		if (writer == null)
			return null;
		// key is narrowed to int and used as the group id in the archive.
		return writer.getFile((byte) 0, (int) key, fileId);
	}
}
