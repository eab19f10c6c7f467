/*
 * Runs maintenance tools and managers against the test book, which setUp loads, and against rows
 * with ids prefixed toolqt or t_. Tools started through tool read the database named by
 * ownDbSetting, so their tables are set up first in the tests' own database and filled from the
 * main one. Classes called directly work on the main database, and those tests remove their rows
 * in finally. Results are read back through query, which joins columns with a bar and rows with a
 * newline.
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
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

import belroria.BelroRiaException;
import belroria.BelroRiaLogDetailsFixup;
import belroria.BookInfoManager;
import belroria.BelroRiaProperties;
import belroria.SolutionManager;
import belroria.solution.SolutionFixupTokens;
import belroria.splice.BelroriaSpliceInManager;
import belroria.subscriber.bulk.BulkIdCreationManager;
import belroria.subscriber.stats.SolutionTextcodeStatsDao;

/**
 * The maintenance tools, each run as bin/tool runs it; those that rewrite whole tables on tables of
 * the tests' own database, the others on rows of the test book and of ids prefixed toolqt.
 */
public class ToolMaintenanceTest extends TestCase {

	/**
	 * The tables that ownSolutions fills with the test book.
	 */
	static final String[] SOLUTION_TABLES = { "SOLUTIONS", "SOLUTION_DYNAMIC", "BOOKINFO" };

	@Override
	protected void setUp() throws Exception {
		ToolTestSupport.loadBook();
	}

	/** The tests' own database with the test book's solutions. */
	static void ownSolutions(String... more) throws Exception {
		// Sets up the solution tables and any extra ones, then copies the toolqt solutions,
		// dynamic parts and book info from the main database.
		ownDb(SOLUTION_TABLES);
		ownDb(more);
		update("INSERT INTO " + OWN_DB + ".SOLUTIONS SELECT * FROM SOLUTIONS WHERE BOOKTITLE = 'toolqt'",
				"INSERT INTO " + OWN_DB + ".SOLUTION_DYNAMIC SELECT * FROM SOLUTION_DYNAMIC WHERE pid LIKE 'toolqt%'",
				"INSERT INTO " + OWN_DB + ".BOOKINFO SELECT * FROM BOOKINFO WHERE TEXTCODE = 'toolqt'");
	}

	public void testLogIsReadIntoTheDatabase() throws Exception {
		ownDb();
		File dir = ToolTestSupport.tempDir("log");
		// Tab-separated lines of type, detail, user and timestamp; the last line has a date that
		// cannot be parsed.
		FileUtils.writeStringToFile(new File(dir, "belroria_log.txt"), "L\tlogin\tu1\t2026-12-01 10:00:00\nL\tlogin\tu2\t2026-12-01 11:00:00\n"
				+ "SOLUTION\t" + PID1 + "\tu1\t2026-12-02 09:31:00\nSOLUTION\t" + PID3 + "\tu1\tnot a date\n", "UTF-8");
		tool(dir, ownDbSetting(), "belroria.BelroRiaLogDetailsFromDB");
		// MESSAGEDATE keeps only the day, so a morning time becomes midnight; the line with the
		// unparsable date falls outside this date range, yet its problem is still listed in
		// HOTMATHLOG_SOLUTIONS below.
		assertEquals("L|u1|2026-12-01 00:00:00.0\nL|u2|2026-12-01 00:00:00.0\nSOLUTION|u1|2026-12-02 00:00:00.0",
				query("SELECT TYPE, USERNAME, MESSAGEDATE FROM " + OWN_DB + ".HOTMATHLOG WHERE MESSAGEDATE < '2026-12-03' ORDER BY MESSAGEDATE, USERNAME"));
		assertEquals(PID1 + "\n" + PID3, query("SELECT PROBLEMINDEX FROM " + OWN_DB + ".HOTMATHLOG_SOLUTIONS ORDER BY 1"));
	}

	public void testLogWithASolutionViewedTwiceIsReadIntoTheDatabase() throws Exception {
		ownDb();
		File dir = ToolTestSupport.tempDir("logtwice");
		FileUtils.writeStringToFile(new File(dir, "belroria_log.txt"), "SOLUTION\t" + PID1 + "\tu1\t2026-12-02 09:31:00\n"
				+ "SOLUTION\t" + PID1 + "\tu2\t2026-12-02 09:32:00\n", "UTF-8");
		tool(dir, ownDbSetting(), "belroria.BelroRiaLogDetailsFromDB");
		// Two views of one problem give a single HOTMATHLOG_SOLUTIONS row.
		assertEquals(PID1, query("SELECT PROBLEMINDEX FROM " + OWN_DB + ".HOTMATHLOG_SOLUTIONS"));
	}

	public void testLogFixupRewritesTheDates() throws Exception {
		File log = new File(ToolTestSupport.tempDir("logfix"), "log.txt");
		// The date text is rewritten as year-month-day with an unpadded day, and the line with
		// garbage takes the date of the line before it.
		FileUtils.writeStringToFile(log, "L\tlogin\tu1\tTue Dec 01 10:00:00 UTC 2026\nS\tpid\tu1\tgarbage\n", "UTF-8");
		new BelroRiaLogDetailsFixup(log.getPath());
		// The rewritten file is the log path with _fix appended.
		assertEquals("L\tlogin\tu1\t2026-12-1 10:00:00\nS\tpid\tu1\t2026-12-1 10:00:00\n",
				FileUtils.readFileToString(new File(log.getPath() + "_fix"), "UTF-8"));
	}

	public void testSolutionStatisticsOfEachSolution() throws Exception {
		ownSolutions();
		String out = tool(ToolTestSupport.tempDir("stats"), ownDbSetting(), "belroria.BelroRiaSolutionStatistics");
		// One SOLUTIONSTATS row per toolqt problem with its step units, 4, 2 and 1; the tool
		// output is the assert message.
		assertEquals(out, PID1 + "|4\ntoolqt_1_1_1_2_10|2\n" + PID3 + "|1",
				query("SELECT PROBLEMINDEX, STEPUNITS FROM " + OWN_DB + ".SOLUTIONSTATS ORDER BY 1"));
	}

	public void testStaticBuilderSavesEachSolutionPageOfTheProgram() throws Exception {
		ownSolutions();
		File index = new File(BelroRiaProperties.getInstance().getSoulutionImageDir(), "toolqt/1/1/1/" + PID3 + "/index.html");
		// Deleted first, so the check reads a page the builder has just written.
		index.delete();
		// BelroRiaHomeURI, set to the test web app, is added as a further settings line.
		String out = tool(ToolTestSupport.tempDir("static"), ownDbSetting() + "\nBelroRiaHomeURI=" + ToolTestSupport.webApp(),
				"belroria.BelroRiaSolutionStaticBuilder");
		assertTrue(out, FileUtils.readFileToString(index, "UTF-8").contains("Belroria Tutor: Problem: 3 Page: 11"));
	}

	public void testLoadOrderAndProblemIndexFixups() throws Exception {
		ownDb("SOLUTIONS", "HOTMATHCOMMENTS_USER");
		// The first problem id contains a colon, a space and a question mark, has the number 7a,
		// and has a HOTMATHCOMMENTS_USER row.
		update("INSERT INTO " + OWN_DB + ".SOLUTIONS(PROBLEMINDEX, PROBLEMNUMBER, BOOKTITLE) VALUES('t:fix 1?', '7a', 't'), ('t:fix 2', '12', 't')",
				"INSERT INTO " + OWN_DB + ".HOTMATHCOMMENTS_USER VALUES('t:fix 1?')");
		tool(ToolTestSupport.tempDir("fix"), ownDbSetting(), "belroria.BelroRiaLoadOrderFixUp");
		tool(ToolTestSupport.tempDir("fix"), ownDbSetting(), "belroria.Fix");
		// LOADORDER takes the digits of the number, 7a giving 7 and 12 giving 12; the first id
		// becomes t_fix1, and t:fix 2 keeps its id.
		assertEquals("t:fix 2|12\nt_fix1|7", query("SELECT PROBLEMINDEX, LOADORDER FROM " + OWN_DB + ".SOLUTIONS ORDER BY 1"));
	}

	public void testTokensOfABookAreReplacedAndItsPagesRewritten() throws Exception {
		// The constructor does the work for book toolqt: tokens in SOLUTIONXML become HTML such as
		// <i>&alpha;</i>, and the stored page is rewritten as well.
		new SolutionFixupTokens("toolqt");
		assertTrue(query("SELECT SOLUTIONXML FROM SOLUTIONS WHERE PROBLEMINDEX = '" + PID3 + "'").contains("Angle <i>&alpha;</i>"));
		File index = new File(BelroRiaProperties.getInstance().getSoulutionImageDir(), "toolqt/1/1/1/" + PID3 + "/index.html");
		assertTrue(FileUtils.readFileToString(index, "UTF-8").contains("Angle <i>&alpha;</i> plus angle <i>&beta;</i>"));
	}

	public void testBulkIdsOfASetupAndTheirConflicts() throws Exception {
		update("DELETE FROM BULK_ID_SETUP WHERE bid = 91101",
				"INSERT INTO BULK_ID_SETUP(bid, ID_start_num, ID_end_num, ID_prefix, type, school_type, date_expire)"
						+ " VALUES(91101, 1, 2, 'toolqtb', 'ST', 'Tool High', '2099-01-01')");
		try {
			assertEquals(2, BulkIdCreationManager.createBulkIds("91101"));
			assertEquals("toolqtb1|solution\ntoolqtb1|video_school\ntoolqtb2|solution\ntoolqtb2|video_school",
					query("SELECT subscriber_id, service_name FROM SUBSCRIBERS_SERVICES WHERE subscriber_id LIKE 'toolqtb%' ORDER BY 1, 2"));
			try {
				// A second run on the same setup must fail; when the exception has a cause, its
				// message reports the two conflicting ids.
				BulkIdCreationManager.createBulkIds("91101");
				fail("the ids exist");
			} catch (Exception e) {
				assertTrue(e.getCause() == null || String.valueOf(e.getCause().getMessage()).contains("Conflicts found (2)"));
			}
		} finally {
			update("DELETE FROM SUBSCRIBERS_SERVICES WHERE subscriber_id LIKE 'toolqtb%'", "DELETE FROM SUBSCRIBERS WHERE id LIKE 'toolqtb%'",
					"DELETE FROM BULK_ID_SETUP WHERE bid = 91101");
		}
	}

	static void ownSubscribers() throws Exception {
		ownDb("SUBSCRIBERS", "SUBSCRIBERS_new", "SUBSCRIBERS_SERVICES", "HM_SERVICE");
		// HM_SERVICE is copied whole; the subscribers are one TI, one PS and two V accounts, where
		// t_v1 shares its student address with t_ps and t_v2 has its own, and SUBSCRIBERS_new
		// holds each account's dates.
		update("INSERT INTO " + OWN_DB + ".HM_SERVICE SELECT * FROM HM_SERVICE",
				"INSERT INTO " + OWN_DB + ".SUBSCRIBERS(id, type, status, comments, student_email) VALUES"
						+ "('t_ti', 'TI', 'A', 'a student account', NULL), ('t_ps', 'PS', 'A', '', 'p@x.example'),"
						+ "('t_v1', 'V', 'A', '', 'p@x.example'), ('t_v2', 'V', 'A', '', 'nov@x.example')",
				"INSERT INTO " + OWN_DB + ".SUBSCRIBERS_new VALUES('t_ps', '2026-01-01', '2099-01-01', 'r1'),"
						+ "('t_v1', '2026-01-02', '2099-01-02', 'r2'), ('t_v2', '2026-01-03', '2099-01-03', 'r3')");
	}

	public void testServiceMigrationsOfSubscribers() throws Exception {
		ownSubscribers();
		String out = tool(ToolTestSupport.tempDir("services"), ownDbSetting(), "belroria.subscriber.service.HmServiceFixup");
		// HmServiceFixup reports a missing service named videos_one_year; the tables are set up
		// again, so BigBang runs on fresh rows.
		assertTrue(out, out.contains("BelroRiaExceptionSubscriberServiceNotFound: videos_one_year"));
		ownSubscribers();
		tool(ToolTestSupport.tempDir("services"), ownDbSetting(), "belroria.subscriber.bigbang.BigBang");
		// After BigBang every remaining account is PS with its id as password; t_v1 is gone, and
		// its expiry now belongs to a video_all service of t_ps, which shares its address, while
		// t_v2 keeps its own.
		assertEquals("t_ps|PS|t_ps\nt_ti|PS|t_ti\nt_v2|PS|t_v2", query("SELECT id, type, password FROM " + OWN_DB + ".SUBSCRIBERS ORDER BY id"));
		assertEquals("t_ps|solution|2099-01-01 00:00:00.0\nt_ps|video_all|2099-01-02 00:00:00.0\nt_v2|video_all|2099-01-03 00:00:00.0",
				query("SELECT subscriber_id, service_name, date_expire FROM " + OWN_DB + ".SUBSCRIBERS_SERVICES ORDER BY 1, 2"));
	}

	public void testTimeZoneRestrictionOfGeoCodes() throws Exception {
		ownDb("geo_code_time_zone");
		update("INSERT INTO " + OWN_DB + ".geo_code_time_zone VALUES('PA', 'Pennsylvania', 'America/New_York', 0, 0),"
				+ "('AK', 'Alaska', 'America/Anchorage', 0, 0), ('HI', 'Hawaii', 'Pacific/Honolulu', 0, 0), ('OR', 'Oregon', 'America/Los_Angeles', 0, 0),"
				+ "('NY', 'New York', 'America/New_York', 0, 0), ('NF', 'Newfoundland', 'America/St_Johns', 0, 0), ('VI', 'Virgin Islands', 'America/St_Thomas', 0, 0),"
				+ "('PR', 'Puerto Rico', 'America/Puerto_Rico', 0, 0), ('CA', 'California', 'America/Los_Angeles', 0, 0), ('VA', 'Virginia', 'America/New_York', 0, 0),"
				+ "('YY', 'Unknown', 'America/Los_Angeles', 0, 0)");
		File dir = ToolTestSupport.tempDir("geo");
		assertTrue(tool(dir, ownDbSetting(), "belroria.subscriber.restricted.GeoCodeTimeZoneDao").contains("geo-code, time-zone: VA, America/New_York"));
		String out = tool(dir, ownDbSetting(), "belroria.subscriber.restricted.GeoCodeTimeZoneHelper");
		// Whether today is a weekend in Los Angeles, the zone of the YY row, because the helper's
		// result for Unknown is expected to equal it.
		int day = new GregorianCalendar(TimeZone.getTimeZone("America/Los_Angeles")).get(Calendar.DAY_OF_WEEK);
		boolean weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
		assertTrue(out, out.contains("restricted: Unknown: " + weekend));
		// For Puerto Rico only the label is checked, and its value is left open.
		assertTrue(out, out.contains("restricted: Puerto Rico: "));
	}

	public void testSolutionStatsOfASubscriberByTextcode() throws Exception {
		update("DELETE FROM solution_textcode_stats WHERE subscriber_id = 'toolqt_st'",
				"INSERT INTO solution_textcode_stats VALUES('toolqt_st', 'bk1', '2026-09-05', 5), ('toolqt_st', 'bk1', '2026-10-07', 3),"
						+ "('toolqt_st', 'bk2', '2026-09-10', 2), ('toolqt_st', 'bk3', '2026-10-12', 1), ('toolqt_st', 'bk1', '2026-12-01', 9)");
		try {
			// Calendar months are zero-based, so 8 and 9 are September and October; the range
			// covers those two months and leaves out the December row.
			Calendar begin = new GregorianCalendar(2026, 8, 1);
			Calendar end = new GregorianCalendar(2026, 9, 31);
			SolutionTextcodeStatsDao dao = new SolutionTextcodeStatsDao();
			// Monthly stats list each textcode per month: in September bk1 5 and bk2 2, then in
			// October bk1 3 and bk3 1.
			assertEquals("[bk1 5, bk2 2, bk1 3, bk3 1]", stats(dao.getMonthlyStatsByTextcodeForSubscriber("toolqt_st", begin, end)).toString());
			// With top 1, bk1 totals 5+3=8, and the other two books fold into other (2) with
			// 2+1=3.
			assertEquals("[bk1 8, other (2) 3]", stats(dao.getTopStatsByTextcodeForSubscriber("toolqt_st", 1, begin, end)).toString());
		} finally {
			update("DELETE FROM solution_textcode_stats WHERE subscriber_id = 'toolqt_st'");
		}
	}

	static java.util.List<String> stats(java.util.List<belroria.subscriber.stats.SolutionTextcodeStatsDao.SolutionTextcodeStat> list) {
		// Turns each stat into textcode and count text, so the lists compare as strings.
		java.util.List<String> l = new java.util.ArrayList<String>();
		for (belroria.subscriber.stats.SolutionTextcodeStatsDao.SolutionTextcodeStat s : list)
			l.add(s.getTextcode() + " " + s.getCount());
		return l;
	}

	public void testStudentCountsAndTestProgramsAreSet() throws Exception {
		ownDb("CM_STUDENT_STATS", "HA_USER", "HA_ADMIN", "HA_TEST", "CM_USER_PROGRAM");
		// s1's admin has three users, one created after the stats row's June date; test 1 uses def
		// 5 and test 2 def 6, and user 1 has two def-5 programs, one created before test 1 and one
		// after.
		update("INSERT INTO " + OWN_DB + ".HA_ADMIN(aid, subscriber_id) VALUES(1, 's1')",
				"INSERT INTO " + OWN_DB + ".HA_USER(uid, admin_id, date_created) VALUES(1, 1, '2026-01-01'), (2, 1, '2026-02-01'), (3, 1, '2026-09-01')",
				"INSERT INTO " + OWN_DB + ".CM_STUDENT_STATS VALUES('s1', '2026-06-01', 0), ('s2', '2026-06-01', 0)",
				"INSERT INTO " + OWN_DB + ".HA_TEST(test_id, test_def_id, user_id, create_time) VALUES(1, 5, 1, '2026-06-01'), (2, 6, 1, '2026-06-01')",
				"INSERT INTO " + OWN_DB + ".CM_USER_PROGRAM(id, user_id, test_def_id, create_date) VALUES(1, 1, 5, '2026-05-01'), (2, 1, 5, '2026-07-01')");
		File dir = ToolTestSupport.tempDir("counts");
		assertTrue(tool(dir, ownDbSetting(), "belroria.util.dao.SetRegisteredStudentCount").contains("+++ setCount: 1"));
		assertTrue(tool(dir, ownDbSetting(), "belroria.util.dao.FixHaTestUserProg").contains("+++ fixCount: 1"));
		// s1 gets 2, matching its two users created before the June date, and s2 stays 0.
		assertEquals("s1|2\ns2|0", query("SELECT subscriber_id, student_count FROM " + OWN_DB + ".CM_STUDENT_STATS ORDER BY 1"));
		// Test 1 is linked to program 1, created before it; test 2 has no program for def 6 and
		// stays null.
		assertEquals("1|1\n2|null", query("SELECT test_id, user_prog_id FROM " + OWN_DB + ".HA_TEST ORDER BY 1"));
	}

	public void testBookInfoOfATextcode() throws Exception {
		// An unknown textcode throws BelroRiaException instead of returning null.
		assertEquals("toolqt", BookInfoManager.getInstance().getBookInfo("toolqt").getTextCode());
		try {
			BookInfoManager.getInstance().getBookInfo("toolqt_none");
			fail("no such book");
		} catch (BelroRiaException e) {
		}
	}

	public void testFlushReadsTheLatestSpliceMessageAgain() throws Exception {
		update("INSERT INTO BELRORIA_SPLICE_MESSAGES VALUES('toolqt first', '2099-01-01')");
		try {
			SolutionManager.flushCache();
			assertEquals("toolqt first", BelroriaSpliceInManager.getInstance().getSpliceMessage());
			update("INSERT INTO BELRORIA_SPLICE_MESSAGES VALUES('toolqt second', '2099-01-02')");
			// The new message is not seen until the next flush, so the cached value stays the
			// first one.
			assertEquals("toolqt first", BelroriaSpliceInManager.getInstance().getSpliceMessage());
			SolutionManager.flushCache();
			// SolutionManager.flushCache also makes the splice manager read the newest message
			// again.
			assertEquals("toolqt second", BelroriaSpliceInManager.getInstance().getSpliceMessage());
		} finally {
			update("DELETE FROM BELRORIA_SPLICE_MESSAGES WHERE message LIKE 'toolqt %'");
		}
	}
}
