/**
 * The message lines of the title screen's login box.
 */
final class LoginDialog {

	/**
	 * Third header line of the login form (screen 2); the form shows two lines above it.
	 */
	static StringNode recoveryLine3 = TextStrings.blankLabel;

	/**
	 * Shows a three-line message in the login box by replacing its header lines.
	 */
	static final void showMessage(byte check, StringNode line1, StringNode line2, StringNode line3) {
		try {
			client.headerLine1 = line1;
			client.headerLine2 = line2;
			client.headerLine3 = line3;
		} catch (RuntimeException e) {
			// A failure is thrown again, wrapped with the method name and the check value.
			throw ErrorWrapper.wrapException(e, "LoginDialog.showMessage(" + check + ')');
		}
	}
}
