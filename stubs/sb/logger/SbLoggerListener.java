/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.logger;

/** Receives the messages posted to SbLogger. */
public interface SbLoggerListener {

	void handleMessageEvent(SbLoggerEvent event);
}
