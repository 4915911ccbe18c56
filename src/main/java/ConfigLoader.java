/**
 * Decoder of a config file loaded through CollisionMap.loadArchiveFile.
 */
final class ConfigLoader {

	/**
	 * Decodes the loaded file.
	 */
	static final void decode(byte mode, byte[] data) {
		throw new UnsupportedOperationException("issue 4: decode the config file loaded by CollisionMap.loadArchiveFile");
	}
}
