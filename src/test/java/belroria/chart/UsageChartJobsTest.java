/*
 * Checks the usage reports of member useqt1. setUp inserts two books with one problem each, three
 * solution views (two this month, one a month ago), and per-book and per-problem hit rows.
 * tearDown removes these along with the member directories where charts are written. Tests call
 * UsageReport, UsageDataSet and UserStatsManager directly and reach the chart servlets through
 * TestWebApp.
 */
package belroria.chart;

import java.io.File;
import java.sql.Connection;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

import belroria.BelroRiaProperties;
import belroria.JobTestDb;
import belroria.TestWebApp;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.subscriber.stats.SolutionStat;
import belroria.subscriber.stats.UserStatsManager;

/**
 * The usage charts of a member who viewed solutions of two books this month and of one
 * last month, and of one who viewed none.
 */
public class UsageChartJobsTest extends TestCase {

	static final String ID = "useqt1";

	@Override
	protected void setUp() throws Exception {
		// Running tearDown first removes rows and files left by an earlier run that stopped early.
		tearDown();
		JobTestDb.update("INSERT INTO BOOKINFO(TEXTCODE, TEXTNAME) VALUES('useqta', 'Useq Algebra'), ('useqtg', 'Useq Geometry')",
				"INSERT INTO SOLUTIONS(PROBLEMINDEX, BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, PAGENUMBER, PROBLEMNUMBER) VALUES"
						+ " ('useqta_1_1_A_1_1', 'useqta', '1', '1', 'A', 1, '1'), ('useqtg_1_1_A_1_1', 'useqtg', '1', '1', 'A', 1, '1')",
				"INSERT INTO STATS_SOLUTIONS VALUES ('" + ID + "', 'useqta_1_1_A_1_1', CURDATE()), ('" + ID + "', 'useqtg_1_1_A_1_1', CURDATE()),"
						+ " ('" + ID + "', 'useqta_1_1_A_1_1', DATE_SUB(CURDATE(), INTERVAL 1 MONTH))",
				"INSERT INTO solution_textcode_stats VALUES ('" + ID + "', 'useqta', '2014-08-10', 5), ('" + ID + "', 'useqtg', '2014-08-12', 2)",
				"INSERT INTO solution_problemindex_stats VALUES ('" + ID + "', 'useqta_1_1_A_1_1', CURDATE(), 3)");
	}

	@Override
	protected void tearDown() throws Exception {
		JobTestDb.update("DELETE FROM STATS_SOLUTIONS WHERE userid = '" + ID + "'",
				"DELETE FROM solution_textcode_stats WHERE subscriber_id = '" + ID + "'",
				"DELETE FROM solution_problemindex_stats WHERE subscriber_id = '" + ID + "'",
				"DELETE FROM SOLUTIONS WHERE BOOKTITLE IN ('useqta', 'useqtg')",
				"DELETE FROM BOOKINFO WHERE TEXTCODE IN ('useqta', 'useqtg')");
		FileUtils.deleteDirectory(BelroRiaSubscriberManager.createMemberDirectory(ID));
		FileUtils.deleteDirectory(BelroRiaSubscriberManager.createMemberDirectory("useqnone"));
	}

	public void testMonthlyChartsAndStats() throws Exception {
		Connection conn = JobTestDb.connection();
		try {
			assertEquals("/static/member/" + ID + "/monthly_bar_chart.png", UsageReport.generateBarChart_Monthly(ID, conn));
			DataPoint[] points = UsageReport.getMonthlyDataPoints(new UsageDataSet(ID, conn));
			// Twelve monthly points end with the current month: two views this month, one the
			// month before, and none two months back.
			assertEquals(2, points[11].count);
			assertEquals(1, points[10].count);
			assertEquals(0, points[9].count);

			File dir = BelroRiaSubscriberManager.createMemberDirectory(ID);
			assertTrue(new File(dir, "monthly_bar_chart.png").length() > 0);
			File noData = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), "usage/no_usage_data_pie.png");
			// A month with views gets its own pie chart; an empty month gets a copy of the
			// no-usage image, so the two files' contents match.
			UsageReport.generatePieChart_Monthly(ID, points[11].key, conn);
			assertFalse(FileUtils.contentEquals(noData, new File(dir, "monthly_pie_chart_" + points[11].key + ".png")));
			UsageReport.generatePieChart_Monthly(ID, points[9].key, conn);
			assertTrue(FileUtils.contentEquals(noData, new File(dir, "monthly_pie_chart_" + points[9].key + ".png")));
		} finally {
			conn.close();
		}

		assertTrue(TestWebApp.get("/BarChartServlet?subId=" + ID + "&type=map").contains("value=Aug"));
		// A PNG starts with a non-ASCII byte followed by PNG; read as text, that byte becomes the
		// replacement character.
		assertTrue(TestWebApp.get("/PieChartServlet?subId=" + ID + "&value=AUG").startsWith("\uFFFDPNG"));

		// Stats over the last month list one book, whose problem 1 shows with its three hits.
		Calendar begin = new GregorianCalendar();
		begin.add(Calendar.MONTH, -1);
		List<SolutionStat> stats = UserStatsManager.getInstance().getUserStats(ID, true, begin, new GregorianCalendar()).getStats();
		assertEquals(1, stats.size());
		assertTrue(stats.get(0).getPnList().contains(">1(3)<"));
	}

	public void testBarChartMonthsOfOneYear() throws Exception {
		JobTestDb.update("INSERT INTO solution_textcode_stats VALUES ('" + ID + "', 'useqta', '2015-08-10', 4)");
		// The expected 7 is the 5 and 2 hits of the setUp rows; the 4 hits added here, from a
		// different year, are not added to the same month.
		assertTrue(TestWebApp.get("/BarChartServlet?subId=" + ID + "&type=map").contains("(hits, Aug) = 7"));
	}

	public void testDataByHitDateAndBySectionCalledTwice() throws Exception {
		Connection conn = JobTestDb.connection();
		try {
			// A first data set is built and dropped, so each fresh set must still sum to 3.
			new UsageDataSet(ID, conn).getDataByHitDate(null);
			assertEquals(3, sumHits(new UsageDataSet(ID, conn).getDataByHitDate(null)));
			new UsageDataSet(ID, conn).getDataBySection(null);
			assertEquals(3, sumHits(new UsageDataSet(ID, conn).getDataBySection(null)));
		} finally {
			conn.close();
		}
	}

	/**
	 * Sums getHitCount over every entry; an empty list gives 0.
	 */
	private static long sumHits(List<?> data) {
		long sum = 0;
		for (Object o : data) {
			sum += ((UsageData) o).getHitCount();
		}
		return sum;
	}

	public void testNoUsageData() throws Exception {
		Connection conn = JobTestDb.connection();
		try {
			UsageReport.generateBarChart_Monthly("useqnone", conn);
			fail("charted a member without usage");
		} catch (NoUsageDataException e) {
			assertEquals("useqnone", e.getId());
		} finally {
			conn.close();
		}
		// For a member without usage the servlet answers a single space.
		assertEquals(" ", TestWebApp.get("/BarChartServlet?subId=useqnone&type=map"));
	}
}
