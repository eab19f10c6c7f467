package belroria.tools;

import belroria.JobTestDb;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import belroria.BelroRiaProperties;
import belroria.TestWebApp;

/**
 * Helpers of the tool tests: the test book toolqt (loaded once, as BelroRiaDatabaseLoader's main
 * does), the web app in Jetty on a free port, SQL on the settings' data source, a database of the
 * tests' own (test_toolq) for the tools that rewrite whole tables, and a tool's main run in a JVM
 * of its own as bin/tool runs it (settings overridden by lines appended to a copy of the file).
 */
public class ToolTestSupport {

	public static final String BOOK = "toolqt";
	public static final String PID1 = "toolqt_1_1_1_1_10";
	public static final String PID3 = "toolqt_1_1_1_3_11";
	public static final String OWN_DB = "test_toolq";

	/**
	 * This flag is read and written only inside the synchronized loadBook, so the book loads once
	 * per JVM.
	 */
	private static boolean __loaded;

	/** Load the test book: the two solutions of src/test/resources/solutions and tools/toolqt_1_1_1_3. */
	public static synchronized void loadBook() throws Exception {
		if (__loaded)
			return;
		// Rows left by an earlier run or a failed load are deleted before the book row is inserted
		// again.
		update("DELETE FROM SOLUTIONS WHERE BOOKTITLE = '" + BOOK + "'", "DELETE FROM SOLUTION_DYNAMIC WHERE pid LIKE '" + BOOK + "%'",
				"DELETE FROM BOOKINFO WHERE TEXTCODE = '" + BOOK + "'",
				"INSERT INTO BOOKINFO(TEXTCODE, TEXTNAME) VALUES('" + BOOK + "', 'Tool Test Book')");
		File upload = tempDir("upload");
		// Each testalg folder and every quoted "testalg" in its files is renamed to toolqt. The
		// relative paths assume the working directory is the project root.
		for (File dir : new File("src/test/resources/solutions").listFiles())
			for (File f : dir.listFiles())
				FileUtils.writeStringToFile(new File(upload, dir.getName().replace("testalg", BOOK) + "/" + f.getName()),
						FileUtils.readFileToString(f, "UTF-8").replace("\"testalg\"", "\"" + BOOK + "\""), "UTF-8");
		FileUtils.copyDirectory(new File("src/test/resources/tools"), upload);
		// -file=folders.txt is resolved against the tool's working directory, so the list is
		// written beside the upload folder.
		FileUtils.writeStringToFile(new File(upload.getParentFile(), "folders.txt"), upload.getAbsolutePath(), "UTF-8");
		// in a JVM of its own: JEuclid (the MathML images) needs batik-ext patched into java.xml
		String out = tool(upload.getParentFile(), null, "belroria.BelroRiaDatabaseLoader", "-file=folders.txt");
		// The exit code is never checked, so success is recognised only by this line in the
		// output.
		if (!out.contains("BelroRiaDatabaseLoader Complete"))
			throw new IllegalStateException(out);
		__loaded = true;
	}

	/** The running web app's address, ending in '/'. */
	public static String webApp() throws Exception {
		return TestWebApp.base() + "/";
	}

	public static Connection connection() throws Exception {
		return JobTestDb.connection();
	}

	public static void update(String... sql) throws Exception {
		JobTestDb.update(sql);
	}

	/** Each row's columns joined by '|', the rows by '\n'. */
	public static String query(String sql) throws Exception {
		Connection conn = connection();
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			StringBuilder sb = new StringBuilder();
			// JDBC columns are numbered from 1. A SQL NULL comes back as null and is appended as
			// the text "null".
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				if (sb.length() > 0)
					sb.append('\n');
				for (int i = 1; i <= n; i++)
					sb.append(i > 1 ? "|" : "").append(rs.getString(i));
			}
			return sb.toString();
		} finally {
			conn.close();
		}
	}

	/** The tests' own database with empty copies of these tables of the program's database. */
	public static void ownDb(String... tables) throws Exception {
		// This is MySQL syntax. CREATE TABLE ... LIKE copies only the structure, and the DROP
		// makes every call start with empty tables.
		update("CREATE DATABASE IF NOT EXISTS " + OWN_DB);
		for (String t : tables)
			update("DROP TABLE IF EXISTS " + OWN_DB + "." + t, "CREATE TABLE " + OWN_DB + "." + t + " LIKE " + t);
	}

	/** Settings lines that point a tool at the tests' own database. */
	public static String ownDbSetting() throws Exception {
		String url = BelroRiaProperties.getInstance().getProperty("sb.datasource.url", null);
		// This assumes the URL names the database belroria followed by '?'. Otherwise the URL
		// comes back unchanged.
		return "sb.datasource.url=" + url.replaceFirst("/belroria\\?", "/" + OWN_DB + "?");
	}

	/** Run a tool's main in its own JVM in folder dir, with these settings lines added; its output. */
	public static String tool(File dir, String settings, String mainClass, String... args) throws Exception {
		File props = new File(dir, "tool.properties");
		// java.util.Properties keeps the last value of a repeated key, so lines appended after the
		// copied file override its settings.
		FileUtils.writeStringToFile(props, FileUtils.readFileToString(new File(System.getProperty("belroria.properties")), "UTF-8")
				+ "\n" + (settings == null ? "" : settings) + "\n", "UTF-8");
		String cp = System.getProperty("java.class.path");
		String batikExt = null;
		for (String e : cp.split(File.pathSeparator))
			if (e.contains("batik-ext"))
				batikExt = e;
		// --patch-module needs Java 9 or later. The last batik-ext entry on the class path is the
		// one used.
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"--patch-module", "java.xml=" + batikExt, "-Djava.awt.headless=true",
				"-Dbelroria.root=" + new File("").getAbsolutePath(), "-Dbelroria.properties=" + props.getAbsolutePath(),
				"-Dsb.config=" + props.getAbsolutePath(), "-cp", cp, mainClass));
		cmd.addAll(Arrays.asList(args));
		// Merging stderr into the output lets callers find stack traces, such as
		// SAXParseException, in the returned text.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		// The output is read before waitFor so the child cannot block on a full pipe. This read
		// lasts until the child closes its output, so the timeout below counts only from then.
		String out = IOUtils.toString(in, "UTF-8");
		// After 120 seconds the process is destroyed, and whatever output it produced is still
		// returned.
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroy();
		return out;
	}

	public static File tempDir(String name) throws Exception {
		// The path is relative to the working directory, and the folder's old contents are removed
		// so each caller starts empty.
		File dir = new File("target/tooltest/" + name);
		FileUtils.deleteDirectory(dir);
		dir.mkdirs();
		return dir;
	}
}
