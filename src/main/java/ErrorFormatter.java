import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns an exception into the one-line text sent to the error page.
 */
final class ErrorFormatter {

	/**
	 * Returns the method tags carried by an ErrorWrapper (if any), then the exception and the
	 * "Class.method(File:line)" of each stack frame, separated by spaces.
	 */
	static final String format(Throwable error, byte mode) {
		String text = "";
		if (error instanceof ErrorWrapper) {
			ErrorWrapper wrapper = (ErrorWrapper) error;
			// The tags come first, separated from the trace by " | ".
			text = wrapper.tags + " | ";
			// The trace of the first exception caught is used, so the wrapper's own frames do not
			// appear.
			error = wrapper.cause;
		}
		StringWriter writer = new StringWriter();
		error.printStackTrace(new PrintWriter(writer));
		// Any "\r" left by the split is removed by trim() below.
		String[] lines = writer.toString().split("\n");
		text += lines[0].trim();
		for (int i = 1; i < lines.length; i++) {
			String line = lines[i].trim();
			// Lines such as "Caused by:" are kept as they are.
			if (line.startsWith("at "))
				line = line.substring(3);
			text += ' ' + line;
		}
		return text;
	}
}
