/**
 * Reports an error that the program survives.
 */
final class ErrorLogger {

	static final void reportError(String message, Throwable error, byte check) {
		// A null message or error prints as empty text.
		System.err.println("error: " + (message != null ? message : "") + (error != null ? " " + error : ""));
		if (error != null) {
			error.printStackTrace();
		}
	}
}
