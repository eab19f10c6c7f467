/*
 * Appends every logger event to etc/belroria_log.txt under the configured home directory as one
 * line: the upper-cased type, the message with any throwable text added, an empty user field, and
 * a timestamp. If the file cannot be written, the line goes to standard error instead.
 */
package belroria;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import sb.logger.SbLoggerEvent;
import sb.logger.SbLoggerListenerImpl;

/**
 * Writes each SbLogger message to the Belroria log, BelroRiaHome/etc/belroria_log.txt,
 * as the tab separated TYPE, MESSAGE, USER, DATE that BelroRiaLogDetails and
 * BelroriaStats read.
 */
public class BelroRiaLogListener extends SbLoggerListenerImpl {

	public BelroRiaLogListener() {
		super(null);
	}

	@Override
	public void handleMessageEvent(SbLoggerEvent event) {
		String type = event.getType() == null ? "INFO" : event.getType().toUpperCase();
		String msg = event.getMessage() == null ? "" : event.getMessage();
		if (event.getThrowable() != null)
			msg += " " + getExceptionMessage(event.getThrowable());
		// Tabs and newlines in the message become spaces so each event stays one line of four
		// fields; the double tab leaves the user field empty.
		String line = type + "\t" + msg.replace('\t', ' ').replace('\n', ' ') + "\t\t"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n";
		try {
			File log = new File(BelroRiaProperties.getInstance().getBelroRiaHome(), "etc/belroria_log.txt");
			log.getParentFile().mkdirs();
			synchronized (BelroRiaLogListener.class) {
				FileWriter w = new FileWriter(log, true);
				try {
					w.write(line);
				} finally {
					w.close();
				}
			}
		} catch (Exception e) {
			System.err.println("Belroria log: " + line);
		}
	}
}
