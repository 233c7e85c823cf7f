/*
 * Error log of a formatted message with its cause.
 */
package logging;

import android.util.Log;

public final class Logger {
	private Logger() {
	}

	public static void error(Throwable cause, String format, Object... args) {
		Log.e("VeldeVia", String.format(format, args), cause);
	}
}
