/**
 * Input values copied by the input sync, the checksum archive of the twelfth login slot, and a
 * character test for name input.
 */
final class Animations {
	static int animIndex;
	static int animName;
	/**
	 * The archive whose checksum is the eleventh of the login block (index 10, binary).
	 */
	static Archive animationIndex;

	/**
	 * True for a letter or a digit, the characters a player name may hold besides space.
	 */
	static final boolean isKeyDown(int ch, int check) {
		// ASCII ranges only: space, underscore and accented letters give false.
		return ch >= '0' && ch <= '9' || ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z';
	}
}
