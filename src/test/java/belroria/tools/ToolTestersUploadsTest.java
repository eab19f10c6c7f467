/*
 * Runs the load testers and the upload tools in separate JVMs through ToolTestSupport.tool, after
 * loadBook has loaded the test book. Tools that rewrite whole tables are pointed at test_toolq by
 * ownDbSetting. ownDb first recreates the needed tables there as empty copies of the program's
 * tables, and each test then seeds them. The testers also get BelroRiaHomeURI set to the running
 * web app. The assertions check the tool's combined output, the logs it writes into its working
 * folder, and the rows read back with query.
 */
package belroria.tools;

import static belroria.tools.ToolTestSupport.OWN_DB;
import static belroria.tools.ToolTestSupport.PID1;
import static belroria.tools.ToolTestSupport.PID3;
import static belroria.tools.ToolTestSupport.ownDb;
import static belroria.tools.ToolTestSupport.ownDbSetting;
import static belroria.tools.ToolTestSupport.query;
import static belroria.tools.ToolTestSupport.tool;
import static belroria.tools.ToolTestSupport.update;

import java.io.File;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

/**
 * The load testers against the web app, bounded in count, and the uploads (a solutions folder,
 * the quiz and assessment files), each run as bin/tool runs it (the tables they rewrite on the
 * tests' own database).
 */
public class ToolTestersUploadsTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		ToolTestSupport.loadBook();
	}

	public void testServerTesterFetchesRandomSolutionPages() throws Exception {
		ownDb("TEST_ID_LOOKUP");
		// Three ids over two pids, PID1 twice, give the tester several pages to pick from.
		update("INSERT INTO " + OWN_DB + ".TEST_ID_LOOKUP VALUES(1, '" + PID1 + "'), (2, '" + PID3 + "'), (3, '" + PID1 + "')");
		File dir = ToolTestSupport.tempDir("tester");
		// Settings are joined by newlines because tool appends them to the copied properties as
		// separate lines.
		String out = tool(dir, ownDbSetting() + "\nBelroRiaHomeURI=" + ToolTestSupport.webApp(), "belroria.tester.BelroRiaServerTester", "5");
		String log = FileUtils.readFileToString(new File(dir, "belroria_test.log"), "UTF-8");
		// The argument 5 bounds the run, so the log may have at most five lines and must mention
		// the book's static solution pages.
		assertTrue(out + log, log.contains("/static/solutions/toolqt/1/1/1/") && log.split("\n").length <= 5);
	}

	public void testRootServerTesterRequestsEachBooksIndexPages() throws Exception {
		ownDb("SOLUTIONS", "LOADTEST");
		// Only toolqt rows are copied, so the expected "solutions: 3" is exactly the book's loaded
		// solution rows.
		update("INSERT INTO " + OWN_DB + ".SOLUTIONS SELECT * FROM SOLUTIONS WHERE BOOKTITLE = 'toolqt'");
		String out = tool(ToolTestSupport.tempDir("roottester"), ownDbSetting() + "\nBelroRiaHomeURI=" + ToolTestSupport.webApp(),
				"belroria.BelroRiaServerTester");
		assertTrue(out, out.contains("Text: toolqt solutions: 3") && out.contains("Testing index for toolqt") && out.contains("Complete!!"));
	}

	public void testCustomQuizLessonsAreLoadedAndCheckedAgainstTheSolutions() throws Exception {
		ownDb("SOLUTIONS");
		update("INSERT INTO " + OWN_DB + ".SOLUTIONS SELECT * FROM SOLUTIONS WHERE BOOKTITLE = 'toolqt'");
		File dir = ToolTestSupport.tempDir("quiz");
		FileUtils.writeStringToFile(new File(dir, "quiz.tsv"), "# lesson\tpid\nLesson A\t" + PID1 + "\nLesson B\ttoolqt_1_1_1_9_99\nno tab\n", "UTF-8");
		String out = tool(dir, ownDbSetting(), "belroria.upload.CustomQuizUpload", "quiz.tsv");
		assertTrue(out, out.contains("3) could not find active problem for pid: toolqt_1_1_1_9_99") && out.contains("4) incorrect number of fields"));
		// Both two-field lines are stored, even the unknown pid, while the line with no tab is
		// not; ordering by id gives file order.
		assertEquals("Lesson A|" + PID1 + "\nLesson B|toolqt_1_1_1_9_99", query("SELECT lesson, pid FROM " + OWN_DB + ".CUSTOM_QUIZ_LESSON_PIDS ORDER BY id"));
	}

	public void testInmhAssessmentRangesAreLoaded() throws Exception {
		ownDb("inmh_assessment");
		// This old row must be gone afterwards, showing the upload replaces the table. range is
		// quoted because it is a reserved word in MySQL.
		update("INSERT INTO " + OWN_DB + ".inmh_assessment(file, `range`) VALUES('/old.html', '1')");
		File dir = ToolTestSupport.tempDir("assessment");
		FileUtils.writeStringToFile(new File(dir, "a.tsv"), "# file\trange\n/help/a.html\t1-10\n/help/b.html\t{\"pages\":[10,11]}\n/help/c.html\t{\"pages\": oops\n", "UTF-8");
		String out = tool(dir, ownDbSetting(), "belroria.upload.InmhAssessmentUpload", "a.tsv");
		assertTrue(out, out.contains("Entry Error at line 4: Invalid JSON in RANGE") && out.contains("count: 3"));
		assertEquals("/help/a.html|1-10\n/help/b.html|{\"pages\":[10,11]}\n/help/c.html|{\"pages\": oops",
				query("SELECT file, `range` FROM " + OWN_DB + ".inmh_assessment ORDER BY file"));
	}

	public void testUploadThreadLoadsAFolderAndPostProcessesByTheBooksIndexType() throws Exception {
		// The same statements run before the upload and in finally, so a failed earlier run leaves
		// no toolqu rows behind.
		String[] clean = { "DELETE FROM SOLUTIONS WHERE BOOKTITLE = 'toolqu'", "DELETE FROM SOLUTION_DYNAMIC WHERE pid LIKE 'toolqu%'",
				"DELETE FROM BOOKINFO WHERE TEXTCODE = 'toolqu'" };
		update(clean);
		// INDEX_TYPE bookindex is what should make the post-processing write
		// web/help/bookindexes/toolqu/index.html.
		update("INSERT INTO BOOKINFO(TEXTCODE, TEXTNAME, INDEX_TYPE, FEATURES) VALUES('toolqu', 'Upload Test Book', 'bookindex', '')");
		File dir = ToolTestSupport.tempDir("uploadthread");
		String xml = FileUtils.readFileToString(new File("src/test/resources/solutions/testalg_1_1_1_2/HMSol.xml"), "UTF-8");
		FileUtils.writeStringToFile(new File(dir, "toolqu_1/HMSol.xml"), xml.replace("\"testalg\"", "\"toolqu\""), "UTF-8");
		File index = new File("web/help/bookindexes/toolqu/index.html");
		try {
			// No settings are added, so this upload writes to the program's own database, not
			// test_toolq.
			String out = tool(dir, null, "belroria.upload.UploadThread", dir.getAbsolutePath());
			String log = FileUtils.readFileToString(new File(dir, "log.txt"), "UTF-8");
			assertTrue(out + log, out.contains("Database upload process has been started")
					&& log.contains("writing index for 'toolqu'") && log.contains("Processing of 'uploadthread' completed"));
			assertEquals("1", query("SELECT COUNT(*) FROM SOLUTIONS WHERE BOOKTITLE = 'toolqu'"));
			assertTrue(index.isFile());
		} finally {
			update(clean);
			// Every output folder is removed here, even when an assertion fails.
			FileUtils.deleteDirectory(index.getParentFile());
			FileUtils.deleteDirectory(new File("web/help/bookindexes2/toolqu"));
			FileUtils.deleteDirectory(new File("web/static/solutions/toolqu"));
		}
	}
}
