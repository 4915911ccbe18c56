/**
 * Login box texts shown when the form is submitted.
 */
final class LoginSettings {

	/**
	 * The third header line while connecting.
	 */
	static StringNode submitExtra = TextStrings.blankLabel;
}
