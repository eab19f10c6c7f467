/*
 * Runs the book jobs against one shared fixture. The TestSetup's setUp clears leftover bkqt rows
 * and files. It then inserts book, category, table-of-contents and textbook-config rows, writes
 * six HMSol.xml solutions into an upload directory and loads them; tearDown clears everything
 * again. Tests drive servlets through TestWebApp, JSPs through the Jetty that jspServer starts on
 * first use, and the writers directly, then check the pages and rows they produce. Problem ids
 * read book_chapter_section_set_number_page, so problem 3 of chapter 1, section 1, set 1 on page
 * 11 is bkqta_1_1_1_3_11.
 */
package belroria;

import java.io.File;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.commons.io.FileUtils;

import sb.util.SbUtilities;
import belroria.book.BookIndex;
import belroria.book.visitor.BookVisitorImplTreeIndex;
import belroria.book.visitor.BookVistorManager;
import belroria.concordance.ConcordanceEntry;
import belroria.concordance.ConcordanceFile;
import belroria.generic.Book;
import belroria.generic.BookWriter;
import belroria.generic.Chapter;
import belroria.generic.GTBookManager;
import belroria.generic.Problem;
import belroria.help.HelpManager;
import belroria.library.LibraryWriter;
import belroria.search.HitImplVideo;
import belroria.testset.TestSet;

/**
 * The jobs of the book indexes, the generic textbook, library, test sets, help and concordance, each
 * through the program's own classes on the books bkqta (two chapters, pages 10 to 20), bkqtg and the
 * empty bkqtb that the suite loads, and removes at the end.
 */
public class BookJobsTest extends TestCase {

	public static Test suite() {
		// The TestSetup runs setUp and tearDown once around the whole suite rather than around
		// each test, so the six solutions are loaded once and shared by every test.
		return new TestSetup(new TestSuite(BookJobsTest.class)) {
			@Override
			protected void setUp() throws Exception {
				// Clearing first lets a run start from nothing after an earlier run stopped before
				// its tearDown.
				clean();
				// The table of contents gives bkqta a root, chapter 1 Equations with sections One
				// step and Two steps, and chapter 2 Graphs with section Lines. bkqtb gets no
				// categories, contents or solutions. Only bkqta gets a generic-textbook config,
				// named bkqta-gt.
				SolutionJobsTest.update(
						"INSERT INTO BOOKINFO(TEXTCODE, TEXTNAME, FEATURES, LOADORDER) VALUES('bkqta', 'Algebra (bkqt)', '', 1), ('bkqtb', 'Algebra 2nd (bkqt)', '', 2), ('bkqtg', 'Geometry (bkqt)', '', 3)",
						"INSERT INTO BOOKINFO_CATEGORIES(textcode, category, loadorder) VALUES('bkqta', 'bkqt Algebra', 1), ('bkqtg', 'bkqt Geometry', 1)",
						"INSERT INTO BOOK_TOC(ID, TEXTCODE, LEVEL, PARENT, TITLE_NUMBER, TITLE) VALUES(961001, 'bkqta', 1, 0, 0, 'Algebra'),"
								+ " (961002, 'bkqta', 2, 961001, 1, 'Equations'), (961003, 'bkqta', 3, 961002, 1, 'One step'), (961004, 'bkqta', 3, 961002, 2, 'Two steps'),"
								+ " (961005, 'bkqta', 2, 961001, 2, 'Graphs'), (961006, 'bkqta', 3, 961005, 1, 'Lines')",
						"INSERT INTO GT_CONFIG(name, textcode, title, template) VALUES('bkqta-gt', 'bkqta', 'Algebra GT', 'generic')");
				File upload = SolutionJobsTest.tempDir("bkqupload");
				// Chapter 1 section 1 gets three problems on pages 10 and 11, section 2 gets one
				// on page 12, and chapter 2 gets one on page 20; there is also one Geometry
				// problem. The second problem carries a question whose guess 4 is marked correct
				// and 6 is not, which the test-set page renders.
				solution(upload, "bkqta", "1", "1", 1, 10, "Solve x + 1 = 3.");
				solution(upload, "bkqta", "1", "1", 2, 10, "Solve 2x = 8.<question>What is x?<guess correct='yes'>4</guess><guess correct='no'>6</guess></question>");
				solution(upload, "bkqta", "1", "1", 3, 11, "Solve x - 4 = 1.");
				solution(upload, "bkqta", "1", "2", 1, 12, "Simplify 2x + 3x.");
				solution(upload, "bkqta", "2", "1", 1, 20, "Graph y = 2x.");
				solution(upload, "bkqtg", "1", "1", 1, 5, "Find the area.");
				JobTestDb.load(upload);
			}

			@Override
			protected void tearDown() throws Exception {
				clean();
			}
		};
	}

	static void clean() throws Exception {
		// Everything the suite or a stopped earlier run made is matched by the bkqt prefix, the
		// 96101 video rows or the bkqtann chat client. Messages go first. Session keys are then
		// unlinked by setting their sid to null rather than deleted, and only after that are the
		// sessions removed, so no key is left naming a removed session.
		SolutionJobsTest.update("DELETE FROM SOLUTIONS WHERE BOOKTITLE LIKE 'bkqt%'", "DELETE FROM SOLUTION_DYNAMIC WHERE pid LIKE 'bkqt%'",
				"DELETE FROM BOOKINFO WHERE TEXTCODE LIKE 'bkqt%'", "DELETE FROM BOOKINFO_CATEGORIES WHERE textcode LIKE 'bkqt%'",
				"DELETE FROM BOOK_TOC WHERE TEXTCODE LIKE 'bkqt%'", "DELETE FROM GT_CONFIG WHERE name LIKE 'bkqt%'",
				"DELETE FROM TW_TOC WHERE id = 96101", "DELETE FROM TW_VIDEOS WHERE vkey = 96101",
				"DELETE FROM RT_SESSION_MESSAGES WHERE sid IN (SELECT sid FROM RT_SESSION WHERE client_id = 'bkqtann')",
				"UPDATE RT_SESSION_KEYS SET sid = NULL WHERE sid IN (SELECT sid FROM RT_SESSION WHERE client_id = 'bkqtann')",
				"DELETE FROM RT_SESSION WHERE client_id = 'bkqtann'");
		// The solution image directories of all three books and bkqta's book index directory go
		// too; deleteDirectory returns quietly when a directory does not exist.
		for (String tc : new String[] { "bkqta", "bkqtb", "bkqtg" })
			FileUtils.deleteDirectory(new File(BelroRiaProperties.getInstance().getSoulutionImageDir(), tc));
		FileUtils.deleteDirectory(new File(BelroRiaProperties.getInstance().getBookIndexDir(), "bkqta"));
	}

	static void solution(File upload, String book, String chapter, String section, int pn, int page, String statement) throws Exception {
		// Each solution gets its own directory named book_chapter_section_number, always with set
		// 1. The ids the tests use, such as bkqta_1_1_1_3_11, add the set and the page to these.
		// The step text "Step of n" is what the static-solution check looks for.
		FileUtils.writeStringToFile(new File(upload, book + "_" + chapter + "_" + section + "_" + pn + "/HMSol.xml"),
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- Belroria solution compiler version 2.1 -->\n<hmsl><problem createdby=\"bkq\">"
						+ "<identification book=\"" + book + "\" chapter=\"" + chapter + "\" section=\"" + section + "\" set=\"1\" problemnumber=\"" + pn
						+ "\" page=\"" + page + "\"/><statement>" + statement + "</statement><stepunit><step>Step of " + pn + "</step></stepunit></problem></hmsl>",
				"UTF-8");
	}

	/**
	 * Base URL of the Jetty started by jspServer; null until the first call, then reused for the
	 * rest of the JVM.
	 */
	static String __jspServer;

	/**
	 * The web app in a Jetty that compiles its JSPs, as bin/start's does, for the tools that fetch them. It runs
	 * in a class loader of its own without the JSP 2.1 API of the build, whose javax.el is too old for Jasper.
	 */
	static synchronized String jspServer() throws Exception {
		// The check runs under the class lock, so concurrent callers start at most one server.
		if (__jspServer == null) {
			List<URL> urls = new ArrayList<URL>();
			// Surefire puts the test class path in surefire.test.class.path, and java.class.path
			// is the fallback. Entries whose path contains either old API jar name are left out.
			for (String p : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator))
				if (!p.contains("jsp-api-2.1") && !p.contains("servlet-api-2.5"))
					urls.add(new File(p).toURI().toURL());
			// The parent is the platform loader, not the application loader. Classes on the test
			// class path are therefore found only through these URLs, and the excluded jars cannot
			// come in through the parent.
			ClassLoader loader = new URLClassLoader(urls.toArray(new URL[urls.size()]), ClassLoader.getPlatformClassLoader());
			ClassLoader context = Thread.currentThread().getContextClassLoader();
			// Jetty and Jasper look classes up through the context loader while the app is built
			// and started, so it points at the new loader until start returns.
			Thread.currentThread().setContextClassLoader(loader);
			// Every Jetty class is reached by reflection because it is loaded by the new loader,
			// not by the one this test runs in; port 0 asks for any free port.
			Object server = loader.loadClass("org.eclipse.jetty.server.Server").getConstructor(int.class).newInstance(0);
			Class<?> webApp = loader.loadClass("org.eclipse.jetty.webapp.WebAppContext");
			Object app = webApp.getConstructor(String.class, String.class).newInstance("src/main/webapp", "/");
			// With parent-loader priority the app takes classes from the new loader before its own
			// WEB-INF ones.
			webApp.getMethod("setParentLoaderPriority", boolean.class).invoke(app, true);
			// Jasper creates JSP servlet instances through the InstanceManager stored under this
			// attribute name.
			webApp.getMethod("setAttribute", String.class, Object.class).invoke(app, "org.apache.tomcat.InstanceManager",
					loader.loadClass("org.apache.tomcat.SimpleInstanceManager").getConstructor().newInstance());
			Class<?> sci = loader.loadClass("javax.servlet.ServletContainerInitializer");
			Object jasper = loader.loadClass("org.eclipse.jetty.apache.jsp.JettyJasperInitializer").getConstructor().newInstance();
			// Wrapped as a context listener, JettyJasperInitializer runs when the context starts
			// and sets up JSP compilation for the app.
			webApp.getMethod("addEventListener", EventListener.class).invoke(app,
					loader.loadClass("org.eclipse.jetty.servlet.listener.ContainerInitializer").getMethod("asContextListener", sci).invoke(null, jasper));
			server.getClass().getMethod("setHandler", loader.loadClass("org.eclipse.jetty.server.Handler")).invoke(server, app);
			server.getClass().getMethod("start").invoke(server);
			Thread.currentThread().setContextClassLoader(context);
			// The port is read only after start, once the connector is bound; the URL has no
			// trailing slash, so callers append paths that begin with /.
			Object connector = ((Object[]) server.getClass().getMethod("getConnectors").invoke(server))[0];
			__jspServer = "http://localhost:" + connector.getClass().getMethod("getLocalPort").invoke(connector);
		}
		return __jspServer;
	}

	static String read(File f) throws Exception {
		return FileUtils.readFileToString(f, "UTF-8");
	}

	/**
	 * The page-11 index of bkqta must link the problems on pages 10, 11 and 12 of chapter 1 but
	 * not the page-20 problem of chapter 2.
	 */
	public void testBookIndexServletListsTheProblemsAroundThePage() throws Exception {
		String html = TestWebApp.get("/BookIndexServlet?book=bkqta&page=11");
		assertTrue(html, html.contains("href=\"/tutor?pid=bkqta_1_1_1_3_11\"") && html.contains("bkqta_1_1_1_1_10") && html.contains("bkqta_1_2_1_1_12"));
		assertFalse(html, html.contains("bkqta_2_1_1_1_20"));
		// The secondary template links problems through TutorRedirectServlet and sections to the
		// tree index's section page.
		html = TestWebApp.get("/BookIndexServlet?book=bkqta&page=11&template=secondary");
		assertTrue(html, html.contains("/TutorRedirectServlet?index=bkqta_1_1_1_3_11") && html.contains("\"/help/bookindexes2/bkqta/section_1_1.html\""));
		// An unknown textcode yields a message naming it instead of an index.
		assertTrue(TestWebApp.get("/BookIndexServlet?book=bkqtnone&page=1").contains("Book not located in database 'bkqtnone'"));
	}

	public void testBookIndexAndTreeIndexWriteTheStaticPages() throws Exception {
		File out = SolutionJobsTest.tempDir("bkqindexes");
		// The page index writes bkqta/index.html and one file per page named by its five-digit
		// number, so page 20 becomes p_00020.html. It also records STATIC_INDEX_WRITTEN for the
		// book.
		new BookIndex("bkqta", out.getPath(), "index.html", null).writeIndexes(SolutionJobsTest.tempDir("bkqtmp").getPath());
		assertTrue(read(new File(out, "bkqta/index.html")).contains("gotoEmbeddedGUID('bkqta_1_1_1_1_10')"));
		assertTrue(read(new File(out, "bkqta/p_00020.html")).contains("gotoEmbeddedGUID('bkqta_2_1_1_1_20')"));
		assertNotNull(SolutionJobsTest.query("SELECT STATIC_INDEX_WRITTEN FROM BOOKINFO WHERE TEXTCODE = 'bkqta'"));

		// The tree index goes under bookindexes2/bkqta. The top page links the chapters, and a
		// section page links its sets as problems_chapter_section_set. A set page links into
		// index.html with the problem id after #pid=.
		BookVistorManager.visitBooks("bkqta", new BookVisitorImplTreeIndex(out.getPath()));
		File tree = new File(out, "bookindexes2/bkqta");
		assertTrue(read(new File(tree, "index.html")).contains("href=\"chapter_2.html\""));
		assertTrue(read(new File(tree, "section_1_1.html")).contains("href=\"problems_1_1_1.html\""));
		assertTrue(read(new File(tree, "problems_1_1_1.html")).contains("index.html#pid=bkqta_1_1_1_3_11"));
	}

	/** The links to a video (as a video hit makes it), to a chat's book index page and to a static solution's files open. */
	public void testVideoChatAndStaticSolutionLinksOpen() throws Exception {
		// The video rows use 96101 so that clean removes them; the hit builds its page link from
		// the video number 96111.
		SolutionJobsTest.update("INSERT INTO TW_TOC(id, level, subject, parent_id, title) VALUES(96101, 1, 'Algebra 1', 0, 'Bkqt videos')",
				"INSERT INTO TW_VIDEOS(vkey, parent_id, set_number, video_number, title, runtime, online) VALUES(96101, 96101, 1, 96111, 'Bkqt video', '1:00', 1)");
		HitImplVideo video = new HitImplVideo();
		video.setVideoNumber(96111);
		// The video page is a JSP, so it is fetched from the Jetty that jspServer starts.
		assertTrue(SbUtilities.getResourceFromWebServer(jspServer() + video.getPageLink()).contains("Bkqt video"));

		// The index is written to the default output, so the book index page the chat redirect
		// points to exists.
		new BookIndex("bkqta").writeIndexes(SolutionJobsTest.tempDir("bkqtmp").getPath());
		// The ask reply is colon-separated with the session id third. /chat/ with that id answers
		// with a redirect whose location is the book index page.
		String sid = TestWebApp.request("/rt_data?action=ask&name=bkqtann&guid=bkqta_1_1_1_1_10", "hm_client_id=bkqtann", null, null).body.split(":")[2];
		String index = TestWebApp.request("/chat/" + sid, null, null, null).location;
		assertTrue(index, TestWebApp.get(new URL(index).getPath()).contains("gotoEmbeddedGUID('bkqta_1_1_1_1_10')"));

		// Static solutions sit under chapter/section/set directories and then a directory named by
		// the problem id.
		String dir = "/static/solutions/bkqta/1/1/1/bkqta_1_1_1_3_11/";
		String page = TestWebApp.get("/TutorRedirectServlet?index=bkqta_1_1_1_3_11");
		assertTrue(page, page.contains("src=\"" + dir + "tutor_data.js\"") && page.contains("src=\"" + dir + "tutor_steps_2.html\""));
		// Fetched with no check of its content.
		TestWebApp.get(dir + "tutor_data.js");
		assertTrue(TestWebApp.get(dir + "tutor_steps_2.html").contains("Step of 3"));
	}

	public void testGenericTextbookPageListsChaptersSectionsAndProblems() throws Exception {
		// Chapters and sections come from the BOOK_TOC rows and problems from the loaded
		// solutions: two chapters, and three problems in chapter 1 section 1.
		Book book = GTBookManager.getBook("bkqta");
		Chapter[] chapters = book.getChapters();
		assertEquals(2, chapters.length);
		Problem[] problems = chapters[0].getSection(1).getProblems();
		assertEquals(3, problems.length);

		String html = SbUtilities.getResourceFromWebServer(jspServer() + "/gt/templates/generic/gt_book.jsp?book=bkqta");
		assertTrue(html, html.contains("Chapter 2: Graphs") && html.contains("section_1_2.html")
				&& html.contains("/static/solutions/bkqta/2/1/1/bkqta_2_1_1_1_20/index.html"));
	}

	public void testWritersFetchTheProgramsPages() throws Exception {
		String server = jspServer();
		File gt = SolutionJobsTest.tempDir("bkqgt");
		// A chapter 1 lesson is written under the web base for the writer to read. The book cache
		// is flushed on both sides of the run, so the cached book is read with the lesson and
		// again once the file is deleted in finally.
		File lessons = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), "gt/lessons/bkqta");
		FileUtils.writeStringToFile(new File(lessons, "bkqta_lesson_1-0.html"), "<body>\n<img src=\"/images/bkq.gif\"/>\n</body>\n", "UTF-8");
		GTBookManager.flush();
		try {
			// With -relative=../../ the lesson's root-relative /images/ source becomes
			// ../../images/. Output lands in a directory named by the GT_CONFIG name, bkqta-gt.
			BookWriter.main(new String[] { "-textcode=bkqt", "-gt_server=" + server, "-output=" + gt.getPath(), "-relative=../../" });
		} finally {
			FileUtils.deleteDirectory(lessons);
			GTBookManager.flush();
		}
		assertTrue(read(new File(gt, "bkqta-gt/chapter_1_lesson.html")).contains("src=\"../../images/bkq.gif\""));
		assertTrue(read(new File(gt, "bkqta-gt/index.html")).contains("Chapter 1: Equations"));
		assertTrue(read(new File(gt, "bkqta-gt/section_1_1.html")).contains("Solve x - 4 = 1."));
		// Chapter 2 has no lesson file, yet its lesson page and the popup table of contents are
		// still written.
		assertTrue(new File(gt, "bkqta-gt/chapter_2_lesson.html").isFile() && new File(gt, "bkqta-gt/index_toc_popup.html").isFile());

		File library = SolutionJobsTest.tempDir("bkqlibrary");
		// The library page is named from the category, so 'bkqt Algebra' gives
		// bkqtalgebra-library.html, which lists bkqta and not the Geometry book.
		new LibraryWriter().writeLibrary(server + "/booklist.jsp", library.getPath());
		String algebra = read(new File(library, "bkqtalgebra-library.html"));
		assertTrue(algebra, algebra.contains("Algebra (bkqt)") && !algebra.contains("Geometry"));

		// Only problems 1 to 2 of chapter 1 are used. Problem 2's question renders with the
		// correct guess as value true and the other as false, and problem 3 is left out.
		String test = SbUtilities.getResourceFromWebServer(server + "/testsets/testset1.jsp?textcode=bkqta&startpn=1&endpn=2&chapter=1&title=T");
		assertTrue(test, test.contains("value=\"true\"/>4") && test.contains("value=\"false\"/>6") && !test.contains("bkqta_1_1_1_3_11"));
		// Writes the static practice-test pages into the static tests directory below the web
		// base.
		TestSet.createStaticFiles(server);
		File tests = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), BelroRiaProperties.getInstance().getStaticTestsDir());
		assertTrue(read(new File(tests, "cahseehm-part1.html")).contains("CAHSEE Practice Test"));
		assertTrue(read(new File(tests, "taks11hm-all.html")).contains("TAKS Practice Test"));
	}

	public void testHelpGroupsAndTheirStaticPages() throws Exception {
		// A help group is found for bkqta, by name or by default, holding the book-index help
		// text.
		assertTrue(HelpManager.getBookIndexHelp().getGroupOrDefault("bkqta").getHtml().contains("Find your problem"));
		File page = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase() + BelroRiaProperties.getInstance().getStaticDir(), "etc/testset_help.html");
		// Deleting the page first makes the check prove that StaticWriter wrote it again.
		page.delete();
		belroria.help.StaticWriter.main(new String[0]);
		assertTrue(read(page).contains("Taking the test"));
	}

	public void testConcordanceCopiesSolutionsIntoTheOtherEdition() throws Exception {
		File crd = new File(SolutionJobsTest.tempDir("bkqcrd"), "bkq.crd");
		// After the # line, the first line names the source and target textcodes. Each row maps a
		// page, a chapter.section.set and a problem range of bkqta to the same for bkqtb, with +
		// on the source side matching any page. Row one maps problems 1-3 of 1.1.1 to 5-7 of 3.1.1
		// on page 30, so problem 2 becomes bkqtb_3_1_1_6_30. The other two rows add nothing, as
		// the expected list holds only 5, 6 and 7.
		FileUtils.writeStringToFile(crd, "# bkqt\nbkqta\tbkqtb\n+,1.1.1,1-3\t30,3.1.1,5-7\n10,9.9.1,1\t40,4.1.1,1\n12,1.2.1,1\t33,3.3.1,1-2\n", "UTF-8");
		new ConcordanceFile(crd);
		assertEquals("5,6,7", SolutionJobsTest.query("SELECT GROUP_CONCAT(PROBLEMNUMBER ORDER BY PROBLEMNUMBER) FROM SOLUTIONS WHERE BOOKTITLE = 'bkqtb'"));
		assertEquals("bkqtb_3_1_1_6_30", SolutionManager.getSolution("bkqtb_3_1_1_6_30").getGUID());
		assertTrue(SolutionManager.getSolution("bkqtb_3_1_1_6_30").getStatement().contains("Solve 2x = 8."));

		// An unknown source textcode must make the constructor throw with that code in its
		// messages.
		FileUtils.writeStringToFile(crd, "bkqtnone\tbkqtb\n", "UTF-8");
		try {
			new ConcordanceFile(crd);
			fail("unknown textcode");
		} catch (BelroRiaException e) {
			assertTrue(e.getAllMessages(true), e.getAllMessages(true).contains("bkqtnone"));
		}
	}

	public void testConcordancePagePlaceholderTakesTheSourcePage() throws Exception {
		File crd = new File(SolutionJobsTest.tempDir("bkqcrdpage"), "bkqpage.crd");
		// A + as the target page takes the source page, so problem 1 of 1.1.1 on page 10 becomes
		// bkqtb_5_1_1_1_10.
		FileUtils.writeStringToFile(crd, ".debug=true\nbkqta\tbkqtb\n10,1.1.1,1\t+,5.1.1,1\n", "UTF-8");
		// entries[1] is the target side of the file's first mapping row.
		ConcordanceEntry[] entries = (ConcordanceEntry[]) new ConcordanceFile(crd).getEntries().get(0);
		assertEquals("bkqtb_5_1_1_1_10", entries[1].getGUIDs()[0]);
	}
}
