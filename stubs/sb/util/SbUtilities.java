/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/** Static helpers: lenient parsing, tokens, command-line options and resources. */
public class SbUtilities {

	private static final Map<String, String> __options = new HashMap<String, String>();
	private static final Random __random = new Random();
	private static Class<?> __imageAnchor;
	private static boolean __standAlone;

	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss.S", "yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm", "yyyy-MM-dd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy" };

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/* ---------- lenient parsing ---------- */

	/** The integer value of s; 0 when null or not a number. Decimals are truncated. */
	public static int getInt(String s) {
		if (s == null)
			return 0;
		s = s.trim();
		if (s.length() == 0)
			return 0;
		try {
			return Integer.parseInt(s.startsWith("+") ? s.substring(1) : s);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	/** The integer value of a number, Boolean or text; 0 when null or not a number. */
	public static int getInt(Object o) {
		if (o == null)
			return 0;
		if (o instanceof Number)
			return ((Number) o).intValue();
		if (o instanceof Boolean)
			return ((Boolean) o).booleanValue() ? 1 : 0;
		return getInt(o.toString());
	}

	public static int getInt(double d) {
		return (int) d;
	}

	/** The double value of s; 0 when null or not a number. */
	public static double getDouble(String s) {
		if (s == null)
			return 0;
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** True for "true" (any case) or a non-zero integer; false otherwise, also for null. */
	public static boolean getBoolean(String s) {
		if (s == null)
			return false;
		s = s.trim();
		if (s.equalsIgnoreCase("true"))
			return true;
		return getInt(s) != 0;
	}

	/** A Boolean, a non-zero number, or text accepted by getBoolean(String). */
	public static boolean getBoolean(Object o) {
		if (o == null)
			return false;
		if (o instanceof Boolean)
			return ((Boolean) o).booleanValue();
		if (o instanceof Number)
			return ((Number) o).doubleValue() != 0;
		return getBoolean(o.toString());
	}

	/** Parses "2005-1-1", "2005-01-01 10:20:30" or "1/31/2005"; null for null or empty text. */
	public static Date getDate(String s) throws SbException {
		if (s == null || s.trim().length() == 0)
			return null;
		s = s.trim();
		for (int i = 0; i < DATE_PATTERNS.length; i++) {
			SimpleDateFormat f = new SimpleDateFormat(DATE_PATTERNS[i]);
			f.setLenient(false);
			try {
				java.text.ParsePosition pos = new java.text.ParsePosition(0);
				Date d = f.parse(s, pos);
				if (d != null && pos.getIndex() == s.length())
					return d;
			} catch (RuntimeException e) {
				// try the next pattern
			}
		}
		throw new SbException("Not a date: '" + s + "'");
	}

	/** A date from a column value: java.util.Date (and java.sql.Timestamp/Date), a number of ms, or text. */
	public static Date getDate(Object o) throws SbException {
		if (o == null)
			return null;
		if (o instanceof Date)
			return new Date(((Date) o).getTime());
		if (o instanceof Number)
			return new Date(((Number) o).longValue());
		return getDate(o.toString());
	}

	/** The date as "yyyy-MM-dd HH:mm:ss" (which getDate reads back); "" for null. */
	public static String getStringValue(Date d) {
		if (d == null)
			return "";
		return new SimpleDateFormat(DATE_FORMAT).format(d);
	}

	/** The leading integer of s ("12a" gives 12, " 7b" gives 7); 0 when there is none. */
	public static int getNumberFromString(String s) {
		if (s == null)
			return 0;
		s = s.trim();
		int i = 0;
		if (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '+'))
			i++;
		int start = i;
		while (i < s.length() && Character.isDigit(s.charAt(i)))
			i++;
		if (i == start)
			return 0;
		try {
			return Integer.parseInt(s.substring(s.charAt(0) == '+' ? 1 : 0, i));
		} catch (NumberFormatException e) {
			return 0; // too long for an int
		}
	}

	/** A random number in [0, n); 0 when n is not positive. */
	public static int getRandomNumber(int n) {
		if (n <= 0)
			return 0;
		synchronized (__random) {
			return __random.nextInt(n);
		}
	}

	/* ---------- strings ---------- */

	/**
	 * The n-th (1-based) field of s split on the literal delimiter; empty fields count.
	 * Returns "" when s is null or has fewer fields.
	 */
	public static String getToken(String s, int n, String delim) {
		if (s == null || n < 1)
			return "";
		if (delim == null || delim.length() == 0)
			return n == 1 ? s : "";
		int start = 0;
		for (int i = 1; i < n; i++) {
			int pos = s.indexOf(delim, start);
			if (pos < 0)
				return "";
			start = pos + delim.length();
		}
		int end = s.indexOf(delim, start);
		return end < 0 ? s.substring(start) : s.substring(start, end);
	}

	/** Replaces every literal occurrence of find by repl. */
	public static String replaceSubString(String s, String find, String repl) {
		if (s == null || find == null || find.length() == 0)
			return s;
		if (repl == null)
			repl = "";
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int pos;
		while ((pos = s.indexOf(find, start)) >= 0) {
			sb.append(s, start, pos).append(repl);
			start = pos + find.length();
		}
		sb.append(s.substring(start));
		return sb.toString();
	}

	/**
	 * Replaces each $$KEY$$ by the map's value for KEY (looked up as written, then ignoring case;
	 * a null value gives ""). Tokens with no entry are left as they are.
	 */
	public static String replaceTokens(String text, Map<?, ?> map) {
		if (text == null || map == null || map.isEmpty())
			return text;
		StringBuffer sb = new StringBuffer();
		int start = 0;
		while (true) {
			int open = text.indexOf("$$", start);
			int close = open < 0 ? -1 : text.indexOf("$$", open + 2);
			if (close < 0) {
				sb.append(text.substring(start));
				return sb.toString();
			}
			String key = text.substring(open + 2, close);
			boolean found = false;
			Object value = null;
			if (key.length() > 0 && map.containsKey(key)) {
				found = true;
				value = map.get(key);
			} else if (key.length() > 0) {
				for (Iterator<?> it = map.entrySet().iterator(); it.hasNext();) {
					Map.Entry<?, ?> e = (Map.Entry<?, ?>) it.next();
					if (e.getKey() != null && e.getKey().toString().equalsIgnoreCase(key)) {
						found = true;
						value = e.getValue();
						break;
					}
				}
			}
			if (found) {
				sb.append(text, start, open).append(value == null ? "" : value.toString());
				start = close + 2;
			} else {
				// not a token: keep the first "$$" and look again from the second
				sb.append(text, start, close);
				start = close;
			}
		}
	}

	/** value, or dflt when value is null or empty. */
	public static String ifNullOrEmpty(String dflt, String value) {
		return (value == null || value.length() == 0) ? dflt : value;
	}

	/** Replaces every character that is not [A-Za-z0-9._-] by '_'. */
	public static String getValidUrl(String s) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			boolean ok = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '.'
					|| c == '_' || c == '-';
			sb.append(ok ? c : '_');
		}
		return sb.toString();
	}

	/* ---------- command-line options ---------- */

	/**
	 * Registers arguments of the form name=value (the name as written, e.g. "-book" or "interval").
	 * An argument without '=' is registered with the value "true". Later values replace earlier ones.
	 */
	public static void addOptions(String[] args) {
		if (args == null)
			return;
		synchronized (__options) {
			for (int i = 0; i < args.length; i++) {
				String a = args[i];
				if (a == null || a.length() == 0)
					continue;
				int eq = a.indexOf('=');
				if (eq > 0)
					__options.put(a.substring(0, eq), a.substring(eq + 1));
				else if (eq < 0)
					__options.put(a, "true");
			}
		}
	}

	/** The value registered for name (as written, dash included), or dflt. */
	public static String getOption(String dflt, String name) {
		synchronized (__options) {
			String v = __options.get(name);
			return v == null ? dflt : v;
		}
	}

	/** The value registered for name, or null. */
	public static String getOption(String name) {
		return getOption(null, name);
	}

	/** Records that the code runs outside the sb server (command-line tools). */
	public static void isStandAlone(boolean standAlone) {
		__standAlone = standAlone;
	}

	/* ---------- resources ---------- */

	/** Sets the class whose class loader (and package) getResource(path) searches. */
	public static void setImageClassLoader(Class<?> anchor) {
		__imageAnchor = anchor;
	}

	/** The class loader of the class set with setImageClassLoader, else the context class loader. */
	public static ClassLoader getImageClassLoader() {
		if (__imageAnchor != null && __imageAnchor.getClassLoader() != null)
			return __imageAnchor.getClassLoader();
		return Thread.currentThread().getContextClassLoader();
	}

	/**
	 * The text of a file or resource: the path as a file (relative to the current directory), then
	 * a classpath resource next to / through the class set with setImageClassLoader, then through
	 * the context class loader.
	 */
	public static String getResource(String path) throws SbException {
		if (path == null)
			throw new SbException("Resource name is null");
		File f = new File(path);
		if (f.isFile())
			return readFile(f);
		String abs = path.startsWith("/") ? path.substring(1) : path;
		InputStream in = null;
		if (__imageAnchor != null) {
			in = __imageAnchor.getResourceAsStream(path);
			if (in == null && __imageAnchor.getClassLoader() != null)
				in = __imageAnchor.getClassLoader().getResourceAsStream(abs);
		}
		if (in == null) {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			if (cl != null)
				in = cl.getResourceAsStream(abs);
		}
		if (in == null)
			throw new SbException("Resource not found: " + path);
		return readText(in, path);
	}

	/** The text of a resource next to the anchor class (or absolute with a leading '/'). */
	public static String getResource(String name, Class<?> anchor) throws SbException {
		if (name == null || anchor == null)
			throw new SbException("Resource name or anchor class is null");
		InputStream in = anchor.getResourceAsStream(name);
		if (in == null)
			throw new SbException("Resource not found: " + name + " (next to " + anchor.getName() + ")");
		return readText(in, name);
	}

	/** The text of the file base+name if it exists, else of the resource name next to the anchor class. */
	public static String getResource(String name, String base, Class<?> anchor) throws SbException {
		if (name == null)
			throw new SbException("Resource name is null");
		File f = (base == null || base.length() == 0) ? new File(name) : new File(base, name);
		if (f.isFile())
			return readFile(f);
		if (anchor == null)
			throw new SbException("Resource not found: " + f.getPath());
		return getResource(name, anchor);
	}

	/** The body of an HTTP GET of url. */
	public static String getResourceFromWebServer(String url) throws SbException {
		try {
			return getResourceFromWebServer(new URL(url));
		} catch (java.net.MalformedURLException e) {
			throw new SbException(e, "Bad URL: " + url);
		}
	}

	/** The body of an HTTP GET of url, decoded with the response charset (default UTF-8). */
	public static String getResourceFromWebServer(URL url) throws SbException {
		URLConnection conn = openGet(url);
		try {
			byte[] body = readBytes(conn.getInputStream());
			return new String(body, charsetOf(conn));
		} catch (IOException e) {
			throw new SbException(e, "Error reading " + url);
		} finally {
			if (conn instanceof HttpURLConnection)
				((HttpURLConnection) conn).disconnect();
		}
	}

	/** Fetches resource (a path resolved against server) and writes the body to outPath. */
	public static void getResourceFromServerAndWriteToDisk(URL server, String resource, String outPath)
			throws SbException {
		URL url;
		try {
			url = new URL(server, resource);
		} catch (java.net.MalformedURLException e) {
			throw new SbException(e, "Bad URL: " + server + " " + resource);
		}
		URLConnection conn = openGet(url);
		try {
			InputStream in = conn.getInputStream();
			try {
				File out = new File(outPath);
				if (out.getParentFile() != null)
					out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					SbStreamCopier.copy(in, os);
				} finally {
					os.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new SbException(e, "Error writing " + url + " to " + outPath);
		} finally {
			if (conn instanceof HttpURLConnection)
				((HttpURLConnection) conn).disconnect();
		}
	}

	/* ---------- internals ---------- */

	private static URLConnection openGet(URL url) throws SbException {
		try {
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(120000);
			if (conn instanceof HttpURLConnection) {
				HttpURLConnection http = (HttpURLConnection) conn;
				http.setRequestMethod("GET");
				int code = http.getResponseCode();
				if (code >= 400) {
					http.disconnect();
					throw new SbException("HTTP " + code + " from " + url);
				}
			}
			return conn;
		} catch (IOException e) {
			throw new SbException(e, "Cannot connect to " + url);
		}
	}

	private static Charset charsetOf(URLConnection conn) {
		String ct = conn.getContentType();
		if (ct != null) {
			int i = ct.toLowerCase().indexOf("charset=");
			if (i >= 0) {
				String cs = ct.substring(i + 8).trim();
				int semi = cs.indexOf(';');
				if (semi >= 0)
					cs = cs.substring(0, semi);
				cs = cs.replace("\"", "").trim();
				try {
					return Charset.forName(cs);
				} catch (RuntimeException e) {
					// unknown charset: fall through
				}
			}
		}
		return Charset.forName("UTF-8");
	}

	private static String readFile(File f) throws SbException {
		try {
			return new String(SbFile.getFileBytes(f.getPath()), "UTF-8");
		} catch (IOException e) {
			throw new SbException(e, "Cannot read " + f.getPath());
		}
	}

	/** Reads the stream as UTF-8 text and closes it. */
	private static String readText(InputStream in, String name) throws SbException {
		try {
			return new String(readBytes(in), "UTF-8");
		} catch (IOException e) {
			throw new SbException(e, "Cannot read " + name);
		}
	}

	private static byte[] readBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			SbStreamCopier.copy(in, out);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
