package stubs;

/**
 * Part of the game-server stand-in (GameServer): the client's base-37 names (StringNode.
 * parseBase37): '_' 0, 'a'-'z' 1-26, '0'-'9' 27-36, at most 12 characters.
 */
final class Base37 {
	private static final String CHARS = "_abcdefghijklmnopqrstuvwxyz0123456789";

	/** The name as the client packs it: letters (either case), digits, others as '_'. */
	static long encode(String name) {
		long value = 0;
		for (int i = 0; i < name.length() && i < 12; i++) {
			int digit = CHARS.indexOf(Character.toLowerCase(name.charAt(i)));
			value = value * 37 + Math.max(digit, 0);
		}
		while (value % 37 == 0 && value != 0) {
			value /= 37;
		}
		return value;
	}

	static String decode(long value) {
		StringBuilder name = new StringBuilder();
		while (value != 0) {
			name.append(CHARS.charAt((int) (value % 37)));
			value /= 37;
		}
		return name.reverse().toString();
	}
}
