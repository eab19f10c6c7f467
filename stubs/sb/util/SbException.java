/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.util;

/** Checked exception that keeps its cause and the chain of messages. */
public class SbException extends Exception {

	public SbException(String msg) {
		super(msg);
	}

	public SbException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public SbException(Throwable cause, String msg) {
		super(msg, cause);
	}

	/** The wrapped exception, or null. */
	public Throwable getParentException() {
		return getCause();
	}

	/** This message followed by the messages of each wrapped cause. */
	public SbStringList getAllMessages() {
		SbStringList list = new SbStringList();
		for (Throwable t = this; t != null; t = next(t)) {
			if (t.getMessage() != null)
				list.addElement(t.getMessage());
		}
		return list;
	}

	public String getAllMessages(boolean withClassNames) {
		if (!withClassNames)
			return getAllMessages().toString("\n");
		StringBuffer sb = new StringBuffer();
		for (Throwable t = this; t != null; t = next(t)) {
			if (sb.length() > 0)
				sb.append("\n");
			sb.append(t.getClass().getName()).append(": ").append(t.getMessage());
		}
		return sb.toString();
	}

	private static Throwable next(Throwable t) {
		Throwable n = (t instanceof SbException) ? ((SbException) t).getParentException() : t.getCause();
		return n == t ? null : n;
	}
}
