/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.logger;

import java.util.Date;

/** One message posted to SbLogger: text, tag (type) and an optional exception. */
public class SbLoggerEvent {

	private final String _message;
	private final String _type;
	private final Throwable _throwable;
	private final Date _date = new Date();

	public SbLoggerEvent(String message, String type, Throwable throwable) {
		_message = message;
		_type = type;
		_throwable = throwable;
	}

	public String getMessage() {
		return _message;
	}

	/** The tag the message was posted with; never null. */
	public String getType() {
		return _type;
	}

	/** The exception posted with the message, or null. */
	public Throwable getThrowable() {
		return _throwable;
	}

	/** When the message was posted. */
	public Date getDate() {
		return _date;
	}
}
