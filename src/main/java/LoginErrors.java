/**
 * Reports a failed login: the server's reply code, or -2 for a lost connection and -3 for a
 * timeout.
 */
final class LoginErrors {

	/**
	 * Shows the message for the code in the login box and ends the attempt.
	 */
	static final void handle(int check, int code) {
		throw new UnsupportedOperationException(
				"issue 6: show the login box message for reply code " + code
						+ " (-2 lost connection, -3 timeout), close the connection and return the login stage to idle");
	}
}
