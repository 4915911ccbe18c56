/**
 * Decoder of a config file loaded through CollisionMap.loadArchiveFile: the varps' starting
 * values (ours, as no present code reads one: u16 count, then count times u16 varp and s32
 * value).
 */
final class ConfigLoader {

	/**
	 * Sets each listed varp, on the server's side and the client's, as packet 105 does; a varp
	 * id out of range is skipped.
	 */
	static final void decode(byte mode, byte[] data) {
		ByteReader reader = new ByteReader(data);
		int count = reader.readUnsignedShortBig((byte) 98);
		for (int i = 0; i < count; i++) {
			int varp = reader.readUnsignedShortBig((byte) 98);
			int value = reader.readIntMixed(false);
			// A varp id past either array's length is skipped.
			if (varp >= Ticker.clientVarps.length || varp >= Cursor.serverVarps.length)
				continue;
			Cursor.serverVarps[varp] = value;
			// applySetting runs only when the client's value actually changes.
			if (Ticker.clientVarps[varp] != value) {
				Ticker.clientVarps[varp] = value;
				FileCache.applySetting(118, varp);
			}
		}
		// The cycle and the sidebar redraw are set even when count is 0.
		EntityList.lastVarpUpdate = GameState.cycle;
		Flags.redrawSidebar = true;
	}
}
