/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.util;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/** Console messages, and an error box for the desktop tools. */
public class SbMessage {

	public static void println(String msg) {
		System.out.println(msg);
	}

	/** Prints msg and the exception (with its stack trace) to System.err. */
	public static void println(Throwable t, String msg) {
		System.err.println(msg + (t == null ? "" : ": " + describe(t)));
		if (t != null)
			t.printStackTrace();
	}

	/** A debugging note: msg and the exception's message (no stack trace) to System.err. */
	public static void debugln(Throwable t, String msg) {
		System.err.println("DEBUG: " + msg + (t == null ? "" : ": " + describe(t)));
	}

	public static void showMessageBox(Throwable t) {
		showMessageBox(t, "Error");
	}

	/** A Swing error box; printed to System.err when there is no display. */
	public static void showMessageBox(Throwable t, String title) {
		String text = t == null ? "" : describe(t);
		if (GraphicsEnvironment.isHeadless()) {
			System.err.println(title + ": " + text);
			if (t != null)
				t.printStackTrace();
			return;
		}
		try {
			JOptionPane.showMessageDialog(null, text, title, JOptionPane.ERROR_MESSAGE);
		} catch (RuntimeException e) {
			System.err.println(title + ": " + text);
		}
	}

	/** The message chain of t (all wrapped messages for an SbException). */
	private static String describe(Throwable t) {
		if (t instanceof SbException)
			return ((SbException) t).getAllMessages().toString("\n");
		return t.getMessage() == null ? t.toString() : t.getMessage();
	}
}
