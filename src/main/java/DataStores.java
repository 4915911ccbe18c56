/**
 * Two chat/command texts.
 */
final class DataStores {

	/** Chat colour prefix 4. */
	static StringNode cameraLabel = TextFactory.create(0, "purple:");

	/** Developer command that turns the frame-rate display off. */
	static StringNode hideCommand = TextFactory.create(0, "::fpsoff");
}
