/**
 * Text that marks a typed line as a command for the server.
 */
final class DataBuffer {

	/** A chat line starting with this goes out as a command packet, without the prefix. */
	static StringNode separatorText = ByteReader.separatorText;
}
