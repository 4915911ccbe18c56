/**
 * Chat colour prefix 7.
 */
final class Flashes {

	static StringNode secondaryFlashLabel = TextFactory.create(0, "flash2:");
}
