/**
 * Text pieces: the base-37 name alphabet and the separator before an item amount.
 */
final class ZoneCheck {

	/** Digit 0 is '_', 1-26 are 'a'-'z', 27-36 are '0'-'9'. */
	static byte[] alphabet = { '_', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
			'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9' };
	/** Put between an item's name and its amount. */
	static StringNode separator = TextFactory.create(0, " x");
}
