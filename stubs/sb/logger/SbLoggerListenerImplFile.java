/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Appends each accepted message to a file as "date<TAB>tag<TAB>message" lines. */
public class SbLoggerListenerImplFile extends SbLoggerListenerImpl {

	private final File _file;

	public SbLoggerListenerImplFile(String filePath, String tagFilter) {
		super(tagFilter);
		_file = new File(filePath);
	}

	public void handleMessageEvent(SbLoggerEvent event) {
		String msg = event.getMessage() == null ? "" : event.getMessage();
		if (event.getThrowable() != null)
			msg += " (" + getExceptionMessage(event.getThrowable()) + ")";
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(event.getDate()) + "\t"
				+ event.getType() + "\t" + msg + "\n";
		synchronized (this) {
			try {
				File parent = _file.getAbsoluteFile().getParentFile();
				if (parent != null && !parent.exists())
					parent.mkdirs();
				Writer w = new OutputStreamWriter(new FileOutputStream(_file, true), "UTF-8");
				try {
					w.write(line);
				} finally {
					w.close();
				}
			} catch (IOException e) {
				System.err.println("SbLogger: cannot write " + _file.getPath() + ": " + e.getMessage());
			}
		}
	}
}
