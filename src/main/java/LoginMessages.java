/**
 * Texts that the login box shows.
 */
final class LoginMessages {

	/**
	 * Header lines of the login form (screen 2); the third is LoginDialog.recoveryLine3.
	 */
	static StringNode recoveryLine1 = TextStrings.blankLabel;
	/**
	 * The second header line of the login form, under a blank first line.
	 */
	static StringNode recoveryLine2 = TextFactory.create(-40, "Type your name and password");

	/**
	 * The first line while the server is asked to wait before the next attempt; the seconds
	 * follow on the second line.
	 */
	static StringNode retryMessage = TextFactory.create(64, "Waiting for the server; trying again in");

	/**
	 * Header lines shown once the form is submitted; LoginSettings.submitExtra is the third.
	 */
	static StringNode submitLine1 = TextStrings.blankLabel;
	/**
	 * The second of the three header lines shown after the form is submitted, while the attempt
	 * runs.
	 */
	static StringNode submitLine2 = TextFactory.create(-67, "Logging in");
}
