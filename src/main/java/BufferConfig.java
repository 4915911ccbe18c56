/**
 * A byte the private-message packet sends before the encoded text.
 */
final class BufferConfig {
	static int bufferSize;
}
