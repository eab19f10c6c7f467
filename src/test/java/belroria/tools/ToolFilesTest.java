/*
 * Runs file-rewriting utilities on small trees written into temp folders and compares the
 * resulting files, file listings or printed output. write and read use UTF-8 through Commons IO,
 * and out captures System.out while a Runnable calls a main method. The packager test builds its
 * book rows in the main database and, in finally, deletes them and puts back the home URI property
 * it changed. The minify test copies the compressor jar into a tools folder and deletes that
 * folder afterwards.
 */
package belroria.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

import belroria.BelroRiaProperties;
import belroria.packager.Packager;
import belroria.task.MinifyJavaScript;
import belroria.util.BreakUpPages;
import belroria.util.VelocityTemplateFromStringProcessor;
import belroria.util.sitemap.SiteMapGenerator;
import belroria.util.visitor.FindHtmlFilesWithExtendedCharacters;
import belroria.util.visitor.HtmlAbsoluteToRelative;
import belroria.util.visitor.HtmlLinkReplace;
import belroria.util.visitor.VisitLessons;

/** The file transforms on folders the tests make, the site map, the packager and the minify task. */
public class ToolFilesTest extends TestCase {

	static File write(File dir, String name, String text) throws Exception {
		// writeStringToFile creates missing parent folders, so names such as sub/s.html work.
		File f = new File(dir, name);
		FileUtils.writeStringToFile(f, text, "UTF-8");
		return f;
	}

	static String read(File f) throws Exception {
		return FileUtils.readFileToString(f, "UTF-8");
	}

	/** What main prints on System.out. */
	static String out(Runnable r) {
		PrintStream stdout = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Restored in finally, so a main that throws does not keep System.out redirected.
		System.setOut(new PrintStream(bytes, true));
		try {
			r.run();
		} finally {
			System.setOut(stdout);
		}
		return bytes.toString();
	}

	public void testVisitorsRewriteTheLinksOfAFolder() throws Exception {
		File dir = ToolTestSupport.tempDir("links");
		File top = write(dir, "top.html", "<a href=\"/about.html\">A</a><img src=\"/img/x.gif\">");
		File sub = write(dir, "sub/s.html", "<a href='/login.html'>L</a><img src='/img/y.gif'>");
		File gif = write(dir, "sub/x.gif", "/img/z.gif");
		// Only the page link becomes an absolute URL; the root-relative img src stays for the next
		// tool.
		HtmlLinkReplace.main(new String[] { dir.getPath() });
		assertEquals("<a href=\"http://www.tutoring.example/about.html\">A</a><img src=\"/img/x.gif\">", read(top));
		// The remaining root-relative paths become relative to each file's folder: img/x.gif at
		// the top level, ../img/y.gif one level down, and the quote style is kept.
		HtmlAbsoluteToRelative.main(new String[] { dir.getPath() });
		assertEquals("<a href=\"http://www.tutoring.example/about.html\">A</a><img src=\"img/x.gif\">", read(top));
		assertEquals("<a href='http://www.tutoring.example/login.html'>L</a><img src='../img/y.gif'>", read(sub));
		// A file that is not HTML keeps its content, even when the content looks like a link.
		assertEquals("/img/z.gif", read(gif));
	}

	public void testExtendedCharactersAreFoundAndRemoved() throws Exception {
		File dir = ToolTestSupport.tempDir("extended");
		File nbsp = write(dir, "sub/nb.html", "plain\u00a0text");
		File plain = write(dir, "ok.html", "plain text");
		String out = out(new Runnable() {
			public void run() {
				// Given the temp folder, the parent of sub, the finder walks subfolders, reports
				// nb.html and removes its non-breaking space, which leaves plaintext.
				FindHtmlFilesWithExtendedCharacters.main(new String[] { nbsp.getParentFile().getParent() });
			}
		});
		assertTrue(out, out.contains("extended characters in: nb.html") && !out.contains("ok.html"));
		assertEquals("plaintext", read(nbsp));
		assertEquals("plain text", read(plain));
	}

	public void testVisitLessonsKeepsTheListedImages() throws Exception {
		File dir = ToolTestSupport.tempDir("lessons");
		File keep = write(dir, "web/a/keep.gif", "k");
		File drop = write(dir, "web/drop.gif", "d");
		File list = write(dir, "list.txt", "keep.gif\nnothere.gif");
		String out = out(new Runnable() {
			public void run() {
				// List lines name the images to keep; the walk starts at web, the parent of web/a,
				// so drop.gif is deleted and nothere.gif is reported as not found.
				VisitLessons.main(new String[] { list.getPath(), keep.getParentFile().getParent() });
			}
		});
		assertTrue(keep.exists());
		assertFalse(drop.exists());
		assertTrue(out, out.contains("not found: nothere.gif"));
	}

	public void testBreakUpPagesSplitsHeadAndBody() throws Exception {
		File dir = ToolTestSupport.tempDir("yahoo");
		// Head and body snips get the inner lines of head and body, without the body tag and its
		// attribute, and index.html is removed.
		write(dir, "a/index.html", "<html>\n<head>\n<title>A</title>\n</head>\n<body class=\"x\">\n<p>a</p>\n</body>\n</html>\n");
		new BreakUpPages(dir.getPath());
		assertEquals("<title>A</title>", read(new File(dir, "a/index_head.snip")).trim());
		assertEquals("<p>a</p>", read(new File(dir, "a/index_body.snip")).trim());
		assertFalse(new File(dir, "a/index.html").exists());
		try {
			// The first call ran on a folder named yahoo; its parent is rejected with the message
			// Only for yahoo files.
			new BreakUpPages(dir.getParent());
			fail("only for yahoo folders");
		} catch (Exception e) {
			assertEquals("Only for yahoo files", e.getMessage());
		}
	}

	public void testVelocityTemplateTokenIsReplacedByTheFragment() throws Exception {
		File dir = ToolTestSupport.tempDir("velocity");
		File tmpl = write(dir, "t.vm", "<body>\n$nav\n</body>\n");
		File frag = write(dir, "f.html", "<ul><li>one</li></ul>\n");
		File outFile = new File(dir, "out.html");
		// Arguments are -name=value pairs, and the $nav token in the template is replaced by the
		// fragment's text.
		VelocityTemplateFromStringProcessor.main(new String[] { "-token.name=nav", "-template.file=" + tmpl,
				"-fragment.file=" + frag, "-output.file=" + outFile });
		assertTrue(read(outFile).contains("<body>\n<ul><li>one</li></ul>"));
		try {
			// With only the token name given, main throws IllegalStateException.
			VelocityTemplateFromStringProcessor.main(new String[] { "-token.name=nav" });
			fail("parameters missing");
		} catch (IllegalStateException e) {
		}
	}

	public void testSiteMapReadsEachPagesTitleAndDescription() throws Exception {
		final File dir = ToolTestSupport.tempDir("site");
		write(dir, "index.html", "<html><head><title>Home</title><meta name=\"description\" content=\"The home\"></head></html>");
		write(dir, "sub/s.html", "<html><head><title>Sub</title></head></html>");
		String out = out(new Runnable() {
			public void run() {
				SiteMapGenerator.main(new String[] { dir.getPath() });
			}
		});
		// Each page prints a Title and a Desc line; a page without a description meta prints Desc:
		// null.
		assertTrue(out, out.contains("Title: Home\nDesc: The home") && out.contains("Title: Sub\nDesc: null"));
	}

	public void testPackagerWritesTheSolutionPagesOfAPackage() throws Exception {
		ToolTestSupport.loadBook();
		// Builds a three-level BOOK_TOC for toolqt: each later insert selects the ID of the level
		// created just before as its parent, so the three updates must run in this order.
		ToolTestSupport.update("DELETE FROM GT_CONFIG WHERE name = 'toolqtpkg'", "DELETE FROM BOOK_TOC WHERE TEXTCODE = 'toolqt'",
				"INSERT INTO GT_CONFIG(name, textcode, title) VALUES('toolqtpkg', 'toolqt', 'Tool Test Book')",
				"INSERT INTO BOOK_TOC(TEXTCODE, LEVEL, PARENT, TITLE_NUMBER, TITLE) VALUES('toolqt', 1, 0, 0, 'Tool Test Book')");
		ToolTestSupport.update("INSERT INTO BOOK_TOC(TEXTCODE, LEVEL, PARENT, TITLE_NUMBER, TITLE) SELECT 'toolqt', 2, ID, 1, 'Chapter 1' FROM BOOK_TOC WHERE TEXTCODE = 'toolqt'");
		ToolTestSupport.update("INSERT INTO BOOK_TOC(TEXTCODE, LEVEL, PARENT, TITLE_NUMBER, TITLE) SELECT 'toolqt', 3, ID, 1, 'Section 1' FROM BOOK_TOC WHERE TEXTCODE = 'toolqt' AND LEVEL = 2");
		String app = ToolTestSupport.webApp();
		BelroRiaProperties props = BelroRiaProperties.getInstance();
		// Map.put returns the previous value; it is kept in home and put back in finally, so later
		// tests see the original home URI.
		Object home = props.getPropertiesObject().put("BelroRiaHomeURI", app);
		File out = ToolTestSupport.tempDir("package");
		try {
			new Packager("toolqtpkg").writePackage(out.getPath());
			try {
				new Packager("toolqtnone");
				fail("no such package");
			} catch (Exception e) {
			}
		} finally {
			props.getPropertiesObject().put("BelroRiaHomeURI", home);
			ToolTestSupport.update("DELETE FROM GT_CONFIG WHERE name = 'toolqtpkg'", "DELETE FROM BOOK_TOC WHERE TEXTCODE = 'toolqt'");
		}
		// Each problem id gets its own folder with an index.html under this book folder.
		File dir = new File(out, "solutionimages/toolqt/1/1/1/");
		assertTrue(read(new File(dir, ToolTestSupport.PID1 + "/index.html")).contains("Solve for x"));
		assertTrue(read(new File(dir, ToolTestSupport.PID3 + "/index.html")).contains("Problem: 3"));
		assertTrue(new File(out, "index/toolqtpkg/index.html").exists());
	}

	public void testMinifyTaskCompressesEachScript() throws Exception {
		File dir = ToolTestSupport.tempDir("minify");
		File jar = null;
		// Picks the class-path entry whose path contains yuicompressor, then copies it to the path
		// under tools where the task is expected to find it.
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
			if (e.contains("yuicompressor"))
				jar = new File(e);
		File tools = new File("tools");
		FileUtils.copyFile(jar, new File(tools, "yuicompressor-2.3.1/build/yuicompressor-2.3.1.jar"));
		try {
			File js = write(dir, "a.js", "function add(first, second) {\n  // sum\n  return first + second;\n}\n");
			File bad = write(dir, "bad.js", "function broken( { return 1 }\n");
			MinifyJavaScript task = new MinifyJavaScript();
			task.setProject(new Project());
			task.setFile1(js.getPath());
			task.execute();
			// Comments and whitespace are removed and parameters renamed, which gives function
			// add(B,A){return B+A};
			assertEquals("function add(B,A){return B+A};", read(new File(dir, "a-min.js")));
			task.setFile1(bad.getPath());
			try {
				// A script that cannot be parsed makes execute throw BuildException.
				task.execute();
				fail("not JavaScript");
			} catch (BuildException e) {
			}
		} finally {
			FileUtils.deleteDirectory(tools);
		}
	}
}
