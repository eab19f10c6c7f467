/*
 * Runs the solution jobs over one shared set of test solutions. setUp loads them once per JVM from
 * src/test/resources/solutions, adding a generated image and a copy of one solution under a book
 * with no BOOKINFO row. Each test then runs a writer, checker, exporter, walker or cleaner on book
 * testalg and checks the files, rows or log it leaves. The static helpers at the end serve
 * BookJobsTest too: SQL through JobTestDb, solution file paths, empty work directories, and
 * capturing SbLogger messages.
 */
package belroria;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

import sb.logger.SbLogger;
import sb.logger.SbLoggerEvent;
import sb.logger.SbLoggerListenerImpl;
import belroria.solution.DynamicSolutionCreator;
import belroria.solution.OrphanSolutions;
import belroria.solution.OrphanSolutionsInDb;
import belroria.solution.SolutionFixupWriteStatic;
import belroria.solution.SolutionVisiterImplInfo;
import belroria.solution.SolutionWalker;
import belroria.solution.StaticWriter;

/**
 * The solution jobs, each run through the program's own classes on two solutions that the
 * test loads from src/test/resources/solutions (book testalg).
 */
public class SolutionJobsTest extends TestCase {

	/**
	 * Both are on page 10 of chapter 1, section 1, set 1: problems 1 and 2.
	 */
	static final String PID1 = "testalg_1_1_1_1_10";
	static final String PID2 = "testalg_1_1_1_2_10";

	/**
	 * Static because TestCase makes a new instance for every test method; it stops setUp from
	 * loading again after the first test.
	 */
	static boolean __loaded;

	/** Load the test solutions, plus one whose book is unknown, as BelroRiaDatabaseLoader's main does. */
	@Override
	protected void setUp() throws Exception {
		// Set only after a successful load, so a failed load is retried by the next test.
		if (__loaded)
			return;
		// Leftovers of earlier runs are deleted first. nobook gets no BOOKINFO row, which is why
		// its solution is absent after loading.
		update("DELETE FROM SOLUTIONS WHERE BOOKTITLE IN ('testalg', 'nobook', 'testevn', 'testdb')",
				"DELETE FROM SOLUTION_DYNAMIC WHERE pid LIKE 'testalg%'",
				"DELETE FROM BOOKINFO WHERE TEXTCODE IN ('testalg', 'testevn')",
				"INSERT INTO BOOKINFO(TEXTCODE, TEXTNAME) VALUES('testalg', 'Test Algebra')");
		File upload = tempDir("upload");
		FileUtils.copyDirectory(new File("src/test/resources/solutions"), upload);
		// A 2x2 GIF is written as problem 1's fig1.gif, which the static-page, export and
		// error-check tests look for.
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "gif", new File(upload, "testalg_1_1_1_1/fig1.gif"));
		String xml = FileUtils.readFileToString(new File(upload, "testalg_1_1_1_2/HMSol.xml"), "UTF-8");
		// Problem 2's XML is reused with only the book attribute changed.
		FileUtils.writeStringToFile(new File(upload, "nobook/HMSol.xml"), xml.replace("book=\"testalg\"", "book=\"nobook\""), "UTF-8");

		JobTestDb.load(upload);
		__loaded = true;
	}

	public void testLoadStoresSolutionsImagesAndStaticPages() throws Exception {
		assertEquals("2", query("SELECT COUNT(*) FROM SOLUTIONS WHERE BOOKTITLE = 'testalg'"));
		assertEquals("0", query("SELECT COUNT(*) FROM SOLUTIONS WHERE BOOKTITLE = 'nobook'"));
		assertTrue(query("SELECT tutor_define FROM SOLUTION_DYNAMIC WHERE pid = '" + PID1 + "'").contains("<var name=\"a\""));
		assertTrue(staticFile(PID1, "fig1.gif").isFile());
		assertTrue(staticFile(PID2, "index.html").isFile());
		assertTrue(FileUtils.readFileToString(staticFile(PID1, "tutor_steps_2.html"), "UTF-8").contains("Solve for x"));
	}

	public void testServletsRenderTheSolution() throws Exception {
		String html = TestWebApp.get("/tutor?pid=" + PID2);
		assertTrue(html, html.contains("What is 5 - 2?") && html.contains("Step 1"));
		assertTrue(TestWebApp.get("/TutorRedirectServlet?index=" + PID1).contains("tutor_steps_2.html"));
		assertTrue(TestWebApp.get("/BelroRiaServlet?page=etc/token.map&index=" + PID1).contains("timesSign"));
	}

	public void testUnknownPidIsNotFound() throws Exception {
		try {
			SolutionManager.getSolution("testalg_9_9_9_9_99");
			fail("no such solution");
		} catch (BelroRiaException e) {
			assertTrue(e.getParentException() instanceof BelroRiaExceptionSolutionNotFound);
		}
	}

	public void testStaticWriterWritesEachSolutionAndMarksIt() throws Exception {
		// Clearing STATIC_WRITTEN first lets the final count show that the writer set it on every
		// testalg solution.
		update("UPDATE SOLUTIONS SET STATIC_WRITTEN = NULL WHERE BOOKTITLE = 'testalg'");
		File out = tempDir("static");
		new StaticWriter("testalg", null, null, "index.html", out.getPath(), null, "template_tutor4", false, "",
				false, true, false, null, false, false);
		// Output goes below the given directory as book/chapter/section/set/pid.
		File dir = new File(out, "testalg/1/1/1/" + PID2);
		assertTrue(new File(dir, "tutor_steps_2.html").isFile());
		assertTrue(new File(dir, "tutor_data.js").isFile());
		assertTrue(new File(dir, "index.html").isFile());
		assertEquals("0", query("SELECT COUNT(*) FROM SOLUTIONS WHERE BOOKTITLE = 'testalg' AND STATIC_WRITTEN IS NULL"));
	}

	public void testStaticWriterLeavesImagePathsWhenNotAbsolute() throws Exception {
		File out = tempDir("static-not-absolute");
		// This call differs from the one above only in its eleventh argument, false here, and
		// problem 1's image source then stays the relative fig1.gif.
		new StaticWriter("testalg", null, null, "index.html", out.getPath(), null, "template_tutor4", false, "",
				false, false, false, null, false, false);
		String html = FileUtils.readFileToString(new File(out, "testalg/1/1/1/" + PID1 + "/tutor_steps_2.html"), "UTF-8");
		assertTrue(html, html.contains("src=\"fig1.gif\""));
	}

	public void testFixupWriteStaticWritesEachSolutionsOwnPage() throws Exception {
		File out = tempDir("fixup-static");
		new SolutionFixupWriteStatic("testalg", BelroRiaProperties.getInstance().getDefaultTutorVelocityTemplate(), out.getPath(), null);
		assertTrue(FileUtils.readFileToString(new File(out, "testalg/1/1/1/" + PID1 + "/index.html"), "UTF-8").contains("Solve for x"));
		assertTrue(FileUtils.readFileToString(new File(out, "testalg/1/1/1/" + PID2 + "/index.html"), "UTF-8").contains("What is 5 - 2?"));
	}

	public void testExportWritesSolutionXmlDefineAndImages() throws Exception {
		File out = tempDir("export");
		// The second argument is an SQL condition on SOLUTIONS. Only problem 1 has a dynamic
		// definition, so only it gets HMSol_define.xml.
		new BelroRiaDatabaseExport().exportTo(out.getPath(), "BOOKTITLE like 'testalg'");
		assertTrue(FileUtils.readFileToString(new File(out, PID1 + "/HMSol.xml"), "UTF-8").contains("Solve for x"));
		assertTrue(new File(out, PID1 + "/HMSol_define.xml").isFile());
		assertTrue(new File(out, PID1 + "/fig1.gif").isFile());
		assertFalse(new File(out, PID2 + "/HMSol_define.xml").exists());
	}

	public void testErrorCheckerReportsMissingImage() throws Exception {
		// The image is moved aside so the checker finds it missing. It is moved back in finally,
		// along with removing the log listener, so later tests still find it.
		File gif = staticFile(PID1, "fig1.gif");
		File moved = new File(gif.getPath() + ".moved");
		assertTrue(gif.renameTo(moved));
		List<String> log = capture();
		try {
			new BelroRiaSolutionErrorChecker().checkForErrors("testalg");
		} finally {
			moved.renameTo(gif);
			release();
		}
		// The message reads pid, then the missing path in brackets with 0, then missing.
		assertTrue(log.toString(), joined(log).contains(PID1 + "([" + gif.getPath() + "] 0) missing"));
	}

	public void testOrphanFindersRemoveDirectoriesWithoutSolution() throws Exception {
		// Two directories with no solution rows; their ids differ in the set (9 and 8), so they
		// sit under different set directories.
		File orphan1 = staticFile("testalg_9_9_9_9_91", "index.html");
		File orphan2 = staticFile("testalg_9_9_8_9_92", "index.html");
		FileUtils.writeStringToFile(orphan1, "orphan", "UTF-8");
		FileUtils.writeStringToFile(orphan2, "orphan", "UTF-8");
		// Given orphan1's set directory, the finder removes only orphan1. OrphanSolutions then
		// covers the whole tree, taking orphan2 and keeping the real solution's directory.
		new BelroRiaSolutionOrphanFinder(true, false).findOrphanedSolutions(orphan1.getParentFile().getParentFile());
		assertFalse(orphan1.getParentFile().exists());
		assertTrue(orphan2.exists());
		new OrphanSolutions(true);
		assertFalse(orphan2.getParentFile().exists());
		assertTrue(staticFile(PID1, "index.html").isFile());
	}

	public void testOrphanSolutionsInDbReportsMissingStaticDirectory() throws Exception {
		// A SOLUTIONS row with no static directory. The job prints to System.out, which is swapped
		// for a buffer; finally restores it and deletes the row before the assertion runs.
		update("INSERT INTO SOLUTIONS(PROBLEMINDEX, BOOKTITLE, PROBLEMNUMBER) VALUES('testdb_1_1_1_1_1', 'testdb', '1')");
		java.io.PrintStream stdout = System.out;
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(out, true));
		try {
			new OrphanSolutionsInDb("testdb");
		} finally {
			System.setOut(stdout);
			update("DELETE FROM SOLUTIONS WHERE BOOKTITLE = 'testdb'");
		}
		assertTrue(out.toString(), out.toString().contains("static dir does not exist: testdb_1_1_1_1_1"));
	}

	public void testSolutionWalkerRecordsStepCounts() throws Exception {
		// With no arguments the walker fills SOLUTION_INFO: two steps for problem 1 and one
		// question for problem 2.
		new SolutionWalker();
		assertEquals("2", query("SELECT step_count FROM SOLUTION_INFO WHERE problemindex = '" + PID1 + "'"));
		assertEquals("1", query("SELECT question_count FROM SOLUTION_INFO WHERE problemindex = '" + PID2 + "'"));
		// Emptied so the next rows can only come from the second walker, limited by its query to
		// testalg and using the info visitor.
		update("DELETE FROM SOLUTION_INFO");
		new SolutionWalker("SELECT DISTINCT BOOKTITLE FROM SOLUTIONS WHERE BOOKTITLE = 'testalg'", new SolutionVisiterImplInfo());
		assertTrue(query("SELECT problem_statement FROM SOLUTION_INFO WHERE problemindex = '" + PID1 + "'").contains("Solve for x: 2x + 3 = 7"));
	}

	/** The remover ends with System.exit, so it runs as its own program. */
	public void testEvensRemoverDeletesEvenProblemsOfControlledBooks() throws Exception {
		update("INSERT INTO BOOKINFO(TEXTCODE, IS_CONTROLLED, SHOWEVENS) VALUES('testevn', 1, 0)",
				"INSERT INTO SOLUTIONS(PROBLEMINDEX, BOOKTITLE, PROBLEMNUMBER) VALUES('testevn_1_1_1_3_5', 'testevn', '3'), ('testevn_1_1_1_4_5', 'testevn', '4')");
		// The child JVM gets the same class path and the three configuration properties, so it
		// reaches the same database and settings.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dbelroria.root=" + System.getProperty("belroria.root"), "-Dbelroria.properties=" + System.getProperty("belroria.properties"),
				"-Dsb.config=" + System.getProperty("sb.config"), "belroria.BelroRiaSolutionEvensRemover", "-delete=true")
				.redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot stall on a full pipe; the output
		// also serves as the failure message.
		InputStream in = p.getInputStream();
		String out = new String(org.apache.commons.io.IOUtils.toByteArray(in), "UTF-8");
		assertEquals(out, 0, p.waitFor());
		// Rows are read and deleted before the assertion, so a failure still leaves no testevn
		// rows. With IS_CONTROLLED 1 and SHOWEVENS 0, problem 4 goes and problem 3 stays.
		String left = query("SELECT GROUP_CONCAT(PROBLEMINDEX) FROM SOLUTIONS WHERE BOOKTITLE = 'testevn'");
		update("DELETE FROM SOLUTIONS WHERE BOOKTITLE = 'testevn'", "DELETE FROM BOOKINFO WHERE TEXTCODE = 'testevn'");
		assertEquals(out, "testevn_1_1_1_3_5", left);
	}

	public void testCommentsAndDynamicSolution() throws Exception {
		// Deleting first keeps comments from an earlier run out of the check.
		SolutionManager.getInstance().deleteSolutionComments(PID1);
		SolutionManager.getInstance().saveSolutionComments(PID1, "check step 2");
		assertTrue(SolutionManager.getInstance().getSolutionComments(PID1).contains("check step 2"));
		Connection conn = connection();
		try {
			assertTrue(DynamicSolutionCreator.getInstance().getSolutionHtml(conn, PID1).contains("Solve for x"));
		} finally {
			conn.close();
		}
		SolutionManager.flushCache();
		assertEquals(PID2, SolutionManager.getSolution(PID2).getGUID());
	}

	static Connection connection() throws Exception {
		return JobTestDb.connection();
	}

	static void update(String... sql) throws Exception {
		JobTestDb.update(sql);
	}

	static String query(String sql) throws Exception {
		return JobTestDb.query(sql);
	}

	static File staticFile(String pid, String name) {
		// A path under the solution image directory: the problem's solution path, then a directory
		// named by the pid, then the file name.
		return new File(BelroRiaProperties.getInstance().getSoulutionImageDir(), new ProblemID(pid).getSolutionPath() + "/" + pid + "/" + name);
	}

	static File tempDir(String name) throws Exception {
		// Relative to the working directory, and deleted and recreated on each call, so every
		// caller gets an empty directory.
		File dir = new File("target/test-work/" + name);
		FileUtils.deleteDirectory(dir);
		dir.mkdirs();
		return dir;
	}

	/**
	 * Holds the listener from capture so release can remove it; capture and release must
	 * alternate, since a second capture overwrites this field.
	 */
	static SbLoggerListenerImpl __capture;

	static List<String> capture() {
		final List<String> log = new ArrayList<String>();
		// Each logged message's text is added to the returned list until release removes the
		// listener.
		__capture = new SbLoggerListenerImpl(null) {
			@Override
			public void handleMessageEvent(SbLoggerEvent event) {
				log.add(event.getMessage());
			}
		};
		SbLogger.addLogListener(__capture);
		return log;
	}

	static void release() {
		SbLogger.getInstance().removeLogListener(__capture);
	}

	/**
	 * Each message is followed by a newline, so one contains check can search them all.
	 */
	static String joined(List<String> log) {
		StringBuilder sb = new StringBuilder();
		for (String s : log)
			sb.append(s).append('\n');
		return sb.toString();
	}
}
