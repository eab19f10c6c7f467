/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.logger;

/** Prints each accepted message to System.out, with the exception's stack trace. */
public class SbLoggerListenerImplVerbose extends SbLoggerListenerImpl {

	public SbLoggerListenerImplVerbose() {
		this(null);
	}

	public SbLoggerListenerImplVerbose(String tagFilter) {
		super(tagFilter);
	}

	public void handleMessageEvent(SbLoggerEvent event) {
		System.out.println(format(event));
		if (event.getThrowable() != null)
			event.getThrowable().printStackTrace(System.out);
	}
}
