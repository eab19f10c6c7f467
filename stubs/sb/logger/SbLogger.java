/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.logger;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Posts messages to every registered listener. A message without a tag gets the tag "info",
 * an exception without a tag gets "error". A listener that is an SbLoggerListenerImpl only
 * receives the tags its filter accepts.
 */
public class SbLogger {

	private static final String TYPE_INFO = "info";
	private static final String TYPE_ERROR = "error";

	private static final SbLogger __instance = new SbLogger();

	private final CopyOnWriteArrayList<SbLoggerListener> _listeners = new CopyOnWriteArrayList<SbLoggerListener>();

	private SbLogger() {
	}

	public static SbLogger getInstance() {
		return __instance;
	}

	public static void addLogListener(SbLoggerListener listener) {
		if (listener != null)
			__instance._listeners.addIfAbsent(listener);
	}

	public void removeLogListener(SbLoggerListener listener) {
		_listeners.remove(listener);
	}

	public void removeAllListeners() {
		_listeners.clear();
	}

	public static void postMessage(String msg) {
		postMessage(msg, TYPE_INFO, null);
	}

	public static void postMessage(String msg, String tag) {
		postMessage(msg, tag, null);
	}

	public static void postMessage(Throwable t) {
		postMessage(t == null ? null : (t.getMessage() == null ? t.toString() : t.getMessage()), TYPE_ERROR, t);
	}

	/** Hands the message to each listener; a failing listener does not stop the others. */
	public static void postMessage(String msg, String tag, Throwable t) {
		if (tag == null)
			tag = (t == null) ? TYPE_INFO : TYPE_ERROR;
		SbLoggerEvent event = new SbLoggerEvent(msg, tag, t);
		for (Iterator<SbLoggerListener> it = __instance._listeners.iterator(); it.hasNext();) {
			SbLoggerListener l = it.next();
			try {
				if (l instanceof SbLoggerListenerImpl && !((SbLoggerListenerImpl) l).accepts(event))
					continue;
				l.handleMessageEvent(event);
			} catch (RuntimeException e) {
				System.err.println("SbLogger: listener " + l.getClass().getName() + " failed: " + e);
			}
		}
	}
}
