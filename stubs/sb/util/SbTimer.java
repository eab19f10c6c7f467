/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.util;

/** Time constants. */
public class SbTimer {

	/** Milliseconds in a minute; long, because callers multiply it up to a month. */
	public static final long HT_MINUTE = 60000L;
}
