/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.logger;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A Swing window that shows the messages posted to SbLogger. Without a display
 * (GraphicsEnvironment.isHeadless()) it shows nothing and does not listen.
 */
public class SbLoggerDialog {

	private static SbLoggerDialog __instance;

	private JFrame _frame;
	private JTextArea _text;

	private SbLoggerDialog() {
		if (GraphicsEnvironment.isHeadless())
			return;
		_text = new JTextArea(25, 100);
		_text.setEditable(false);
		_frame = new JFrame("sb log");
		_frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		_frame.getContentPane().add(new JScrollPane(_text), BorderLayout.CENTER);
		_frame.pack();
		SbLogger.addLogListener(new SbLoggerListener() {
			public void handleMessageEvent(SbLoggerEvent event) {
				final String line = "[" + event.getType() + "] "
						+ (event.getMessage() == null ? "" : event.getMessage())
						+ (event.getThrowable() == null ? "" : " (" + event.getThrowable() + ")") + "\n";
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						_text.append(line);
						_text.setCaretPosition(_text.getDocument().getLength());
					}
				});
			}
		});
	}

	public static synchronized SbLoggerDialog getInstance() {
		if (__instance == null)
			__instance = new SbLoggerDialog();
		return __instance;
	}

	public void setVisible(final boolean visible) {
		if (_frame == null)
			return;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_frame.setVisible(visible);
			}
		});
	}
}
