package belroria;

import org.apache.log4j.Logger;

/** The application log: a category of messages, each to its own log4j logger. */
public class BelroRiaLogger {

	public static void logMessage(String category, String msg, String extra) {
		// The logger name is "belroria." plus the category. A null or empty extra adds nothing,
		// not even a space.
		Logger.getLogger("belroria." + category).info(msg + (extra == null || extra.length() == 0 ? "" : " " + extra));
	}

	public static void logMessage(Throwable e, String msg) {
		// Errors always go to the belroria.error logger, whatever their category.
		Logger.getLogger("belroria.error").error(msg, e);
	}
}
