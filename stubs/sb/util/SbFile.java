/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;

/**
 * A text file read and written line by line (UTF-8), plus static file helpers.
 * Contents set with setFileContents are written by writeFileOut.
 */
public class SbFile {

	private static final String ENCODING = "UTF-8";

	private final File _file;
	private SbStringList _lines; // contents set as a list of lines
	private String _text; // contents set as one string, written as is

	public SbFile(String path) {
		this(new File(path));
	}

	public SbFile(File file) {
		_file = file;
	}

	/** The contents: those set with setFileContents, else the file read in as lines. */
	public SbStringList getFileContents() throws SbException {
		if (_text != null)
			return new SbStringList(_text, "\n");
		if (_lines != null)
			return _lines;
		return readFileIn();
	}

	/** Reads the file in as lines (line ends removed); SbException when it is missing or unreadable. */
	public SbStringList readFileIn() throws SbException {
		if (!_file.isFile())
			throw new SbException("File not found: " + _file.getPath());
		SbStringList list = new SbStringList();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(_file), ENCODING));
			try {
				String line;
				while ((line = r.readLine()) != null)
					list.addElement(line);
			} finally {
				r.close();
			}
		} catch (IOException e) {
			throw new SbException(e, "Error reading " + _file.getPath());
		}
		return list;
	}

	/** Text to write; written as it is by writeFileOut. */
	public void setFileContents(String text) {
		_text = text == null ? "" : text;
		_lines = null;
	}

	/** Lines to write; each is written followed by a line end. */
	public void setFileContents(SbStringList lines) {
		_lines = lines == null ? new SbStringList() : lines;
		_text = null;
	}

	/** Creates or overwrites the file (and its missing parent folders) with the contents set. */
	public void writeFileOut() throws SbException {
		try {
			File parent = _file.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(_file), ENCODING));
			try {
				if (_text != null) {
					w.write(_text);
				} else if (_lines != null) {
					for (int i = 0; i < _lines.getCount(); i++) {
						String line = _lines.getElementAt(i);
						w.write(line == null ? "" : line);
						w.write("\n");
					}
				}
			} finally {
				w.close();
			}
		} catch (IOException e) {
			throw new SbException(e, "Error writing " + _file.getPath());
		}
	}

	/** The file this object reads and writes. */
	public File getOutputFile() {
		return _file;
	}

	/** Copies the file src to dest (created or overwritten). */
	public static void copyFile(String src, String dest) throws SbException {
		copyFileNIO(new File(src), new File(dest));
	}

	/** Copies the file src to dest with a channel transfer. */
	public static void copyFileNIO(File src, File dest) throws SbException {
		if (!src.isFile())
			throw new SbException("File not found: " + src.getPath());
		try {
			File parent = dest.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();
			FileInputStream in = new FileInputStream(src);
			try {
				FileOutputStream out = new FileOutputStream(dest);
				try {
					FileChannel ic = in.getChannel();
					FileChannel oc = out.getChannel();
					long size = ic.size();
					long pos = 0;
					while (pos < size)
						pos += ic.transferTo(pos, size - pos, oc);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new SbException(e, "Error copying " + src.getPath() + " to " + dest.getPath());
		}
	}

	/** Deletes everything inside dir (recursively); dir itself stays. Failures are ignored. */
	public static void deleteChildren(File dir) {
		if (dir == null)
			return;
		File[] kids = dir.listFiles();
		if (kids == null)
			return;
		for (int i = 0; i < kids.length; i++) {
			if (kids[i].isDirectory() && !java.nio.file.Files.isSymbolicLink(kids[i].toPath()))
				deleteChildren(kids[i]);
			kids[i].delete();
		}
	}

	/** The bytes of the file at path. */
	public static byte[] getFileBytes(String path) throws SbException {
		File f = new File(path);
		if (!f.isFile())
			throw new SbException("File not found: " + path);
		try {
			FileInputStream in = new FileInputStream(f);
			try {
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream((int) f.length());
				SbStreamCopier.copy(in, out);
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new SbException(e, "Error reading " + path);
		}
	}
}
