/**
 * Which field of the login form has the keyboard: 0 the username, 1 the password.
 */
final class LoginFocus {

	/**
	 * Typed characters go to the field this names; only 0 and 1 are used.
	 */
	static int activeField;
}
