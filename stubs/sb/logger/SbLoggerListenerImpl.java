/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.logger;

/**
 * A listener for one tag (or all tags when the filter is null). SbLogger only hands it the
 * messages accepted by its filter. This base prints "[tag] message" to System.out;
 * subclasses override handleMessageEvent.
 */
public class SbLoggerListenerImpl implements SbLoggerListener {

	private final String _tagFilter;

	/** tagFilter: the tag to receive (case ignored); null for all. */
	public SbLoggerListenerImpl(String tagFilter) {
		_tagFilter = tagFilter;
	}

	/** Whether the event's tag passes the filter. */
	public boolean accepts(SbLoggerEvent event) {
		return _tagFilter == null || _tagFilter.equalsIgnoreCase(event.getType());
	}

	public void handleMessageEvent(SbLoggerEvent event) {
		System.out.println(format(event));
	}

	/** "[tag] message", followed by the exception's text when there is one. */
	protected String format(SbLoggerEvent event) {
		String s = "[" + event.getType() + "] " + (event.getMessage() == null ? "" : event.getMessage());
		if (event.getThrowable() != null)
			s += " (" + getExceptionMessage(event.getThrowable()) + ")";
		return s;
	}

	/** The text of an exception (all wrapped messages for an SbException); "" for null. */
	public String getExceptionMessage(Throwable t) {
		if (t == null)
			return "";
		if (t instanceof sb.util.SbException)
			return ((sb.util.SbException) t).getAllMessages().toString("; ");
		return t.getMessage() == null ? t.toString() : t.getClass().getName() + ": " + t.getMessage();
	}
}
