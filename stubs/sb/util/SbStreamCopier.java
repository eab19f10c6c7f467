/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Pumps bytes from a stream to another. */
public class SbStreamCopier {

	/** Copies everything from in to out and flushes out; neither stream is closed. */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) >= 0)
			out.write(buf, 0, n);
		out.flush();
	}
}
